package app.di3;

import app.geofence2.GeoFenceRepository;
import remote.client.ServiceRegistry;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies GeoFenceRepository from ProvidersModule.provideTaskStore with the ServiceRegistry
 * fetched on each get(). Nothing is stored between calls, so every get() reaches the module.
 */
public final class FormatterFactory implements c_2<GeoFenceRepository> {
   private final ProvidersModule module;

   private final c_2<ServiceRegistry> provider;

   private FormatterFactory(ProvidersModule module, c_2<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static FormatterFactory create(ProvidersModule module, c_2<ServiceRegistry> provider) {
      return new FormatterFactory(module, provider);
   }

   public static GeoFenceRepository provideFormatter(ProvidersModule instance,
           ServiceRegistry provider) {
      return d(instance.provideTaskStore(provider));
   }

   @Override
   public GeoFenceRepository get() {
      return provideFormatter(this.module, provider.get());
   }
}
