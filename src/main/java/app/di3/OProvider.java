package app.di3;

import android.content.Context;
import app.di.AppModule;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds AppModule from a Context. MProvider, PProvider, QProvider and RProvider all take an
 * AppModule as their source.
 */
public final class OProvider implements Provider<AppModule> {
  private final ProvidersModule module;

  private final Provider<Context> contextProvider;

  private OProvider(ProvidersModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppModule get() {
    return proxyProvideO(module, contextProvider.get());
  }

  public static OProvider create(
      ProvidersModule module, Provider<Context> contextProvider) {
    return new OProvider(module, contextProvider);
  }

  public static AppModule proxyProvideO(ProvidersModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppComponent(context));
  }
}
