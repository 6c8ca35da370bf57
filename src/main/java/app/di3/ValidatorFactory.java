package app.di3;

import app.di.AppModule;
import app.geofence2.GeoFenceStorage;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies GeoFenceStorage from ProvidersModule.provideCommandStore, passing the AppModule fetched
 * on each get(). No built value is kept, so each call reaches the module.
 */
public final class ValidatorFactory implements Provider<GeoFenceStorage> {
   private final ProvidersModule module;

   private final Provider<AppModule> provider;

   private ValidatorFactory(ProvidersModule module, Provider<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ValidatorFactory create(ProvidersModule module, Provider<AppModule> provider) {
      return new ValidatorFactory(module, provider);
   }

   public static GeoFenceStorage provideValidator(ProvidersModule instance, AppModule provider) {
      return checkNotNullFromProvides(instance.provideCommandStore(provider));
   }

   @Override
   public GeoFenceStorage get() {
      return provideValidator(this.module, provider.get());
   }
}
