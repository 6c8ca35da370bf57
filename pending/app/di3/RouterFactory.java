package app.di3;

import app.gateway.TracksRepository;
import app.gis.GisRemoteDataSource;
import app.monitoring.AppSettings;
import app.tracks3.TrackLocalSource;
import app.tracks3.TrackRepository;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies TracksRepository from RepositoryModule.provideTracksRepository. Go by the types:
 * routerProvider holds TrackLocalSource, handlerProvider TrackRepository, loggerProvider
 * GisRemoteDataSource and clockProvider AppSettings.
 */
public final class RouterFactory implements c_2<TracksRepository> {
   private final RepositoryModule module;

   private final c_2<TrackLocalSource> routerProvider;

   private final c_2<TrackRepository> handlerProvider;

   private final c_2<GisRemoteDataSource> loggerProvider;

   private final c_2<AppSettings> clockProvider;

   private RouterFactory(RepositoryModule module, c_2<TrackLocalSource> routerProvider,
           c_2<TrackRepository> handlerProvider, c_2<GisRemoteDataSource> loggerProvider,
           c_2<AppSettings> clockProvider) {
      this.module = module;
      this.routerProvider = routerProvider;
      this.handlerProvider = handlerProvider;
      this.loggerProvider = loggerProvider;
      this.clockProvider = clockProvider;
   }

   public static RouterFactory create(RepositoryModule module,
           c_2<TrackLocalSource> routerProvider,
           c_2<TrackRepository> handlerProvider, c_2<GisRemoteDataSource> loggerProvider,
           c_2<AppSettings> clockProvider) {
      return new RouterFactory(module, routerProvider, handlerProvider, loggerProvider,
              clockProvider);
   }

   /**
    * TrackRepository here is the app.tracks3 type, not the TracksRepository this factory returns.
    * Arguments go in the order declared, and the result passes through d.
    */
   public static TracksRepository provideRouter(RepositoryModule instance,
           TrackLocalSource router, app.tracks3.TrackRepository handler, GisRemoteDataSource logger,
           AppSettings clock) {
      return d(instance.provideTracksRepository(router, handler, logger, clock));
   }

   @Override
   public TracksRepository get() {
      return provideRouter(this.module, routerProvider.get(), handlerProvider.get(),
              loggerProvider.get(), clockProvider.get());
   }
}
