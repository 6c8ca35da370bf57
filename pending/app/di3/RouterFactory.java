package app.di3;

import app.gateway.TracksRepository;
import app.gis.GisRemoteDataSource;
import app.monitoring.AppSettings;
import app.tracks3.TrackLocalSource;
import app.tracks3.TrackRepository;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies TracksRepository from RepositoryModule.provideTracksRepository. Go by the types:
 * routerProvider holds TrackLocalSource, handlerProvider TrackRepository, loggerProvider
 * GisRemoteDataSource and clockProvider AppSettings.
 */
public final class RouterFactory implements Provider<TracksRepository> {
   private final RepositoryModule module;

   private final Provider<TrackLocalSource> routerProvider;

   private final Provider<TrackRepository> handlerProvider;

   private final Provider<GisRemoteDataSource> loggerProvider;

   private final Provider<AppSettings> clockProvider;

   private RouterFactory(RepositoryModule module, Provider<TrackLocalSource> routerProvider,
           Provider<TrackRepository> handlerProvider, Provider<GisRemoteDataSource> loggerProvider,
           Provider<AppSettings> clockProvider) {
      this.module = module;
      this.routerProvider = routerProvider;
      this.handlerProvider = handlerProvider;
      this.loggerProvider = loggerProvider;
      this.clockProvider = clockProvider;
   }

   public static RouterFactory create(RepositoryModule module,
           Provider<TrackLocalSource> routerProvider,
           Provider<TrackRepository> handlerProvider, Provider<GisRemoteDataSource> loggerProvider,
           Provider<AppSettings> clockProvider) {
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
      return checkNotNullFromProvides(instance.provideTracksRepository(router, handler, logger, clock));
   }

   @Override
   public TracksRepository get() {
      return provideRouter(this.module, routerProvider.get(), handlerProvider.get(),
              loggerProvider.get(), clockProvider.get());
   }
}
