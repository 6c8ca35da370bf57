package app.di3;

import app.units.UnitsRemote;
import remote.client.ServiceRegistry;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies UnitsRemote from ProvidersModule.provideUnitStore, fed with the ServiceRegistry
 * obtained on each get(). No result is kept between calls.
 */
public final class AnalyticsFactory implements Provider<UnitsRemote> {
   private final ProvidersModule module;

   private final Provider<ServiceRegistry> provider;

   private AnalyticsFactory(ProvidersModule module, Provider<ServiceRegistry> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static AnalyticsFactory create(ProvidersModule module, Provider<ServiceRegistry> provider) {
      return new AnalyticsFactory(module, provider);
   }

   public static UnitsRemote provideAnalytics(ProvidersModule instance, ServiceRegistry provider) {
      return checkNotNullFromProvides(instance.provideUnitStore(provider));
   }

   @Override
   public UnitsRemote get() {
      return provideAnalytics(this.module, provider.get());
   }
}
