package app.di3;

import app.command.LocalCommandSource;
import app.di.AppModule;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies LocalCommandSource from ProvidersModule.provideGeofenceStore, passing the AppModule
 * fetched from the provider on each get(). No value is kept between calls.
 */
public final class PreferencesFactory implements c_2<LocalCommandSource> {
   private final ProvidersModule module;

   private final c_2<AppModule> provider;

   private PreferencesFactory(ProvidersModule module, c_2<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static PreferencesFactory create(ProvidersModule module, c_2<AppModule> provider) {
      return new PreferencesFactory(module, provider);
   }

   public static LocalCommandSource providePreferences(ProvidersModule instance,
           AppModule provider) {
      return d(instance.provideGeofenceStore(provider));
   }

   @Override
   public LocalCommandSource get() {
      return providePreferences(this.module, provider.get());
   }
}
