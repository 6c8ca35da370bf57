/*
 * Turns an AppModule into AppSettingsLocal. get() resolves the AppModule first; the static
 * provideAppSettingsLocal then calls the module and null-checks the result.
 */
package app.di3;

import app.di.AppModule;
import app.settings3.AppSettingsLocal;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies AppSettingsLocal from ProvidersModule.provideAppSettingsLocal, fed with the AppModule fetched
 * on each get(). The factory stores no built value.
 */
public final class AppSettingsLocalFactory implements Provider<AppSettingsLocal> {
   private final ProvidersModule module;

   private final Provider<AppModule> provider;

   private AppSettingsLocalFactory(ProvidersModule module, Provider<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static AppSettingsLocalFactory create(ProvidersModule module, Provider<AppModule> provider) {
      return new AppSettingsLocalFactory(module, provider);
   }

   public static AppSettingsLocal provideAppSettingsLocal(ProvidersModule instance, AppModule provider) {
      // A null from the module raises NullPointerException here rather than reaching callers.
      return checkNotNullFromProvides(instance.provideAppSettingsLocal(provider));
   }

   @Override
   public AppSettingsLocal get() {
      // Each call resolves the AppModule through the provider again. Any reuse of instances
      // depends on that provider, not on this class.
      return provideAppSettingsLocal(this.module, provider.get());
   }
}
