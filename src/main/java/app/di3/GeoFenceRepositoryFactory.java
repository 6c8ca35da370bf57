/*
 * Produces GeoFenceRepository from a ServiceRegistry. get() resolves the registry, and
 * provideGeoFenceRepository passes it to ProvidersModule and null-checks the result.
 */
package app.di3;

import app.geofence2.GeoFenceRepository;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies GeoFenceRepository from ProvidersModule.provideGeoFenceRepository with the ServiceRegistry
 * fetched on each get(). Nothing is stored between calls, so every get() reaches the module.
 */
public final class GeoFenceRepositoryFactory implements Provider<GeoFenceRepository> {
   private final ProvidersModule module;

   /**
    * Queried once per get() and never during construction, so create() can run before a
    * ServiceRegistry is resolvable.
    */
   private final Provider<ServiceRegistry> provider;

   private GeoFenceRepositoryFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static GeoFenceRepositoryFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new GeoFenceRepositoryFactory(module, provider);
   }

   public static GeoFenceRepository provideGeoFenceRepository(ProvidersModule instance,
           ServiceRegistry provider) {
      // NullPointerException replaces a null from the module, so get() never returns null.
      return checkNotNullFromProvides(instance.provideGeoFenceRepository(provider));
   }

   @Override
   public GeoFenceRepository get() {
      return provideGeoFenceRepository(this.module, provider.get());
   }
}
