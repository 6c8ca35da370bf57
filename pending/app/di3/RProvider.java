package app.di3;

import action.NotificationStore;
import app.di.AppModule;
import ys.b_2;
import ys.c_2;

/**
 * NotificationStore is built by provideLogStore from an AppModule. The AppModule is requested anew
 * from its provider on every get().
 */
public final class RProvider implements c_2<NotificationStore> {
  private final ProvidersModule module;

  private final c_2<AppModule> sourceProvider;

  private RProvider(ProvidersModule module, c_2<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public NotificationStore get() {
    return proxyProvideR(module, sourceProvider.get());
  }

  public static RProvider create(
      ProvidersModule module, c_2<AppModule> sourceProvider) {
    return new RProvider(module, sourceProvider);
  }

  public static NotificationStore proxyProvideR(ProvidersModule instance, AppModule source) {
    return b_2.d(instance.provideLogStore(source));
  }
}
