/*
 * Adapts RepositoryModule.provideLocationRepository into a Provider of LocationProvider. get()
 * resolves both dependency providers and passes their values through the static
 * provideLocationProvider. The factory holds only final references, so a single instance can be
 * shared.
 */
package app.di3;

import app.event.EventPublisher;
import app.gateway.LocationProvider;
import app.location.LocationDataSource;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * The type supplied is LocationProvider, built by RepositoryModule.provideLocationRepository from
 * a LocationDataSource and an EventPublisher.
 */
public final class LocationProviderFactory implements Provider<LocationProvider> {
   private final RepositoryModule module;

   private final Provider<LocationDataSource> locationDataSourceProvider;

   private final Provider<EventPublisher> eventPublisherProvider;

   /**
    * Stores the module and both providers without calling them. The dependencies are looked up
    * only when get() runs.
    */
   private LocationProviderFactory(RepositoryModule module, Provider<LocationDataSource> locationDataSourceProvider,
           Provider<EventPublisher> eventPublisherProvider) {
      this.module = module;
      this.locationDataSourceProvider = locationDataSourceProvider;
      this.eventPublisherProvider = eventPublisherProvider;
   }

   public static LocationProviderFactory create(RepositoryModule module,
           Provider<LocationDataSource> locationDataSourceProvider, Provider<EventPublisher> eventPublisherProvider) {
      return new LocationProviderFactory(module, locationDataSourceProvider, eventPublisherProvider);
   }

   /**
    * The LocationDataSource goes first and the EventPublisher second, matching the module method's
    * parameter order. The result passes through d.
    */
   public static LocationProvider provideLocationProvider(RepositoryModule instance,
           LocationDataSource locationDataSource, EventPublisher eventPublisher) {
      // The module method called is provideLocationRepository, even though this wrapper and its
      // result type are named LocationProvider. A null result throws NullPointerException through
      // checkNotNullFromProvides.
      return checkNotNullFromProvides(instance.provideLocationRepository(locationDataSource, eventPublisher));
   }

   @Override
   public LocationProvider get() {
      // Arguments are evaluated left to right, so the LocationDataSource provider is asked before
      // the EventPublisher provider.
      return provideLocationProvider(this.module, locationDataSourceProvider.get(), eventPublisherProvider.get());
   }
}
