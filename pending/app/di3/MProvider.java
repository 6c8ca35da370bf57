package app.di3;

import app.di.AppModule;
import app.sync2.UnitCache;
import ys.b_2;
import ys.c_2;

/**
 * Turns an AppModule into the UnitCache via provideUserStore. Each get() asks its provider for the
 * AppModule again.
 */
public final class MProvider implements c_2<UnitCache> {
  private final ProvidersModule module;

  private final c_2<AppModule> sourceProvider;

  private MProvider(ProvidersModule module, c_2<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public UnitCache get() {
    return proxyProvideM(module, sourceProvider.get());
  }

  public static MProvider create(
      ProvidersModule module, c_2<AppModule> sourceProvider) {
    return new MProvider(module, sourceProvider);
  }

  public static UnitCache proxyProvideM(ProvidersModule instance, AppModule source) {
    return b_2.d(instance.provideUserStore(source));
  }
}
