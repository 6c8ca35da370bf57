package app.di3;

import app.di.AppModule;
import app.geofence2.GeoFenceStorage;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies GeoFenceStorage from ProvidersModule.provideCommandStore, passing the AppModule fetched
 * on each get(). No built value is kept, so each call reaches the module.
 */
public final class ValidatorFactory implements c_2<GeoFenceStorage> {
   private final ProvidersModule module;

   private final c_2<AppModule> provider;

   private ValidatorFactory(ProvidersModule module, c_2<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static ValidatorFactory create(ProvidersModule module, c_2<AppModule> provider) {
      return new ValidatorFactory(module, provider);
   }

   public static GeoFenceStorage provideValidator(ProvidersModule instance, AppModule provider) {
      return d(instance.provideCommandStore(provider));
   }

   @Override
   public GeoFenceStorage get() {
      return provideValidator(this.module, provider.get());
   }
}
