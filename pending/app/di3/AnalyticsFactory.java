package app.di3;

import app.units.UnitsRemote;
import remote.client.ServiceRegistry;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies UnitsRemote from ProvidersModule.provideUnitStore, fed with the ServiceRegistry
 * obtained on each get(). No result is kept between calls.
 */
public final class AnalyticsFactory implements c_2<UnitsRemote> {
   private final ProvidersModule module;

   private final c_2<ServiceRegistry> provider;

   private AnalyticsFactory(ProvidersModule module, c_2<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static AnalyticsFactory create(ProvidersModule module, c_2<ServiceRegistry> provider) {
      return new AnalyticsFactory(module, provider);
   }

   public static UnitsRemote provideAnalytics(ProvidersModule instance, ServiceRegistry provider) {
      return d(instance.provideUnitStore(provider));
   }

   @Override
   public UnitsRemote get() {
      return provideAnalytics(this.module, provider.get());
   }
}
