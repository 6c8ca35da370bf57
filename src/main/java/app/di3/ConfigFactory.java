package app.di3;

import app.di.AppModule;
import app.settings3.AppSettingsLocal;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies AppSettingsLocal from ProvidersModule.provideSettings, fed with the AppModule fetched
 * on each get(). The factory stores no built value.
 */
public final class ConfigFactory implements Provider<AppSettingsLocal> {
   private final ProvidersModule module;

   private final Provider<AppModule> provider;

   private ConfigFactory(ProvidersModule module, Provider<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ConfigFactory create(ProvidersModule module, Provider<AppModule> provider) {
      return new ConfigFactory(module, provider);
   }

   public static AppSettingsLocal provideConfig(ProvidersModule instance, AppModule provider) {
      return checkNotNullFromProvides(instance.provideSettings(provider));
   }

   @Override
   public AppSettingsLocal get() {
      return provideConfig(this.module, provider.get());
   }
}
