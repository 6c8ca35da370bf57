package app.di3;

import app.di.AppModule;
import app.geofence2.GeoFenceStorage;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies GeoFenceStorage from ProvidersModule.provideGeoFenceStorage, passing the AppModule fetched
 * on each get(). No built value is kept, so each call reaches the module.
 */
public final class GeoFenceStorageFactory implements Provider<GeoFenceStorage> {
   private final ProvidersModule module;

   private final Provider<AppModule> provider;

   private GeoFenceStorageFactory(ProvidersModule module, Provider<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static GeoFenceStorageFactory create(ProvidersModule module, Provider<AppModule> provider) {
      return new GeoFenceStorageFactory(module, provider);
   }

   public static GeoFenceStorage provideGeoFenceStorage(ProvidersModule instance, AppModule provider) {
      return checkNotNullFromProvides(instance.provideGeoFenceStorage(provider));
   }

   @Override
   public GeoFenceStorage get() {
      return provideGeoFenceStorage(this.module, provider.get());
   }
}
