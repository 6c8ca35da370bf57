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
public final class ImageLoaderFactory implements Provider<LocationProvider> {
   private final RepositoryModule module;

   private final Provider<LocationDataSource> loaderProvider;

   private final Provider<EventPublisher> cacheProvider;

   private ImageLoaderFactory(RepositoryModule module, Provider<LocationDataSource> loaderProvider,
           Provider<EventPublisher> cacheProvider) {
      this.module = module;
      this.loaderProvider = loaderProvider;
      this.cacheProvider = cacheProvider;
   }

   public static ImageLoaderFactory create(RepositoryModule module,
           Provider<LocationDataSource> loaderProvider, Provider<EventPublisher> cacheProvider) {
      return new ImageLoaderFactory(module, loaderProvider, cacheProvider);
   }

   /**
    * The loader goes first and the EventPublisher second, matching the module method's parameter
    * order. The result passes through d.
    */
   public static LocationProvider provideImageLoader(RepositoryModule instance,
           LocationDataSource loader, EventPublisher cache) {
      return checkNotNullFromProvides(instance.provideLocationRepository(loader, cache));
   }

   @Override
   public LocationProvider get() {
      return provideImageLoader(this.module, loaderProvider.get(), cacheProvider.get());
   }
}
