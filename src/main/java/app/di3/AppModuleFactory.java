/*
 * Supplies an AppModule by passing the Context fetched on each get() to
 * ProvidersModule.provideAppModule. No built value is kept, so every get() reaches the module
 * again.
 */
package app.di3;

import android.content.Context;
import app.di.AppModule;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds AppModule from a Context. MProvider, PProvider, QProvider and RProvider all take an
 * AppModule as their source.
 */
public final class AppModuleFactory implements Provider<AppModule> {
  private final ProvidersModule module;

  private final Provider<Context> contextProvider;

  private AppModuleFactory(ProvidersModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppModule get() {
    // The Context provider is queried first, so if it throws, provideAppModule is never called.
    return provideAppModule(module, contextProvider.get());
  }

  public static AppModuleFactory create(
      ProvidersModule module, Provider<Context> contextProvider) {
    return new AppModuleFactory(module, contextProvider);
  }

  public static AppModule provideAppModule(ProvidersModule instance, Context context) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so this
    // method and get() never return null.
    return Preconditions.checkNotNullFromProvides(instance.provideAppModule(context));
  }
}
