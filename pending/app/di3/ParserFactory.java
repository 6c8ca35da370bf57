package app.di3;

import app.di.AppModule;
import app.expiration2.SettingsSource;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies SettingsSource from ProvidersModule.provideFuelStore, fed with the AppModule fetched on
 * each get(). The factory keeps no built instance.
 */
public final class ParserFactory implements c_2<SettingsSource> {
   private final ProvidersModule module;

   private final c_2<AppModule> provider;

   private ParserFactory(ProvidersModule module, c_2<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ParserFactory create(ProvidersModule module, c_2<AppModule> provider) {
      return new ParserFactory(module, provider);
   }

   public static SettingsSource provideParser(ProvidersModule instance, AppModule provider) {
      return d(instance.provideFuelStore(provider));
   }

   @Override
   public SettingsSource get() {
      return provideParser(this.module, provider.get());
   }
}
