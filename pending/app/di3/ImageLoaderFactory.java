package app.di3;

import app.event.EventPublisher;
import app.gateway.LocationProvider;
import app.images.ImageLoader;
import ys.c_2;

import static ys.b_2.d;

/**
 * The type supplied is LocationProvider, built by RepositoryModule.provideLocationRepository from
 * an ImageLoader and an EventPublisher.
 */
public final class ImageLoaderFactory implements c_2<LocationProvider> {
   private final RepositoryModule module;

   private final c_2<ImageLoader> loaderProvider;

   private final c_2<EventPublisher> cacheProvider;

   private ImageLoaderFactory(RepositoryModule module, c_2<ImageLoader> loaderProvider,
           c_2<EventPublisher> cacheProvider) {
      this.module = module;
      this.loaderProvider = loaderProvider;
      this.cacheProvider = cacheProvider;
   }

   public static ImageLoaderFactory create(RepositoryModule module,
           c_2<ImageLoader> loaderProvider, c_2<EventPublisher> cacheProvider) {
      return new ImageLoaderFactory(module, loaderProvider, cacheProvider);
   }

   /**
    * The loader goes first and the EventPublisher second, matching the module method's parameter
    * order. The result passes through d.
    */
   public static LocationProvider provideImageLoader(RepositoryModule instance,
           ImageLoader loader, EventPublisher cache) {
      return d(instance.provideLocationRepository(loader, cache));
   }

   @Override
   public LocationProvider get() {
      return provideImageLoader(this.module, loaderProvider.get(), cacheProvider.get());
   }
}
