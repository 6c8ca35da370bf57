package app.di3;

import android.content.Context;
import app.di.AppModule;
import ys.b_2;
import ys.c_2;

/**
 * Builds AppModule from a Context. MProvider, PProvider, QProvider and RProvider all take an
 * AppModule as their source.
 */
public final class OProvider implements c_2<AppModule> {
  private final ProvidersModule module;

  private final c_2<Context> contextProvider;

  private OProvider(ProvidersModule module, c_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppModule get() {
    return proxyProvideO(module, contextProvider.get());
  }

  public static OProvider create(
      ProvidersModule module, c_2<Context> contextProvider) {
    return new OProvider(module, contextProvider);
  }

  public static AppModule proxyProvideO(ProvidersModule instance, Context context) {
    return b_2.d(instance.provideAppComponent(context));
  }
}
