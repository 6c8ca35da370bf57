/*
 * Supplies a SettingsSource by passing an AppModule, taken from a provider on each get call, to
 * the ProvidersModule's provideFuelStore. The static provideParser holds that step so it can run
 * without a factory instance.
 */
package app.di3;

import app.di.AppModule;
import app.expiration2.SettingsSource;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class ParserFactory implements Provider<SettingsSource> {
   private final ProvidersModule module;

   private final Provider<AppModule> provider;

   private ParserFactory(ProvidersModule module, Provider<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ParserFactory create(ProvidersModule module, Provider<AppModule> provider) {
      return new ParserFactory(module, provider);
   }

   public static SettingsSource provideParser(ProvidersModule instance, AppModule provider) {
      return checkNotNullFromProvides(instance.provideFuelStore(provider));
   }

   @Override
   public SettingsSource get() {
      // Nothing is cached here: every get reads the provider again and makes a new call to the
      // module.
      return provideParser(this.module, provider.get());
   }
}
