package app.di3;

import app.di.AppModule;
import app.settings3.AppSettingsLocal;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies AppSettingsLocal from ProvidersModule.provideSettings, fed with the AppModule fetched
 * on each get(). The factory stores no built value.
 */
public final class ConfigFactory implements c_2<AppSettingsLocal> {
   private final ProvidersModule module;

   private final c_2<AppModule> provider;

   private ConfigFactory(ProvidersModule module, c_2<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ConfigFactory create(ProvidersModule module, c_2<AppModule> provider) {
      return new ConfigFactory(module, provider);
   }

   public static AppSettingsLocal provideConfig(ProvidersModule instance, AppModule provider) {
      return d(instance.provideSettings(provider));
   }

   @Override
   public AppSettingsLocal get() {
      return provideConfig(this.module, provider.get());
   }
}
