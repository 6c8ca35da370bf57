package app.di3;

import app.gis.GisRemoteDataSource;
import app.monitoring.AppSettings;
import app.tracks3.TracksApi;
import app.tracks3.TrackRepository;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies app.gateway.TrackRepository from RepositoryModule.provideTracksRepository. Go by the types:
 * routerProvider holds TracksApi, handlerProvider TrackRepository, loggerProvider
 * GisRemoteDataSource and clockProvider AppSettings.
 */
public final class RouterFactory implements Provider<app.gateway.TrackRepository> {
   private final RepositoryModule module;

   private final Provider<TracksApi> routerProvider;

   private final Provider<TrackRepository> handlerProvider;

   private final Provider<GisRemoteDataSource> loggerProvider;

   private final Provider<AppSettings> clockProvider;

   private RouterFactory(RepositoryModule module, Provider<TracksApi> routerProvider,
           Provider<TrackRepository> handlerProvider, Provider<GisRemoteDataSource> loggerProvider,
           Provider<AppSettings> clockProvider) {
      this.module = module;
      this.routerProvider = routerProvider;
      this.handlerProvider = handlerProvider;
      this.loggerProvider = loggerProvider;
      this.clockProvider = clockProvider;
   }

   public static RouterFactory create(RepositoryModule module,
           Provider<TracksApi> routerProvider,
           Provider<TrackRepository> handlerProvider, Provider<GisRemoteDataSource> loggerProvider,
           Provider<AppSettings> clockProvider) {
      return new RouterFactory(module, routerProvider, handlerProvider, loggerProvider,
              clockProvider);
   }

   /**
    * TrackRepository here is the app.tracks3 type, not the app.gateway.TrackRepository this factory returns.
    * Arguments go in the order declared, and the result passes through d.
    */
   public static app.gateway.TrackRepository provideRouter(RepositoryModule instance,
           TracksApi router, app.tracks3.TrackRepository handler, GisRemoteDataSource logger,
           AppSettings clock) {
      return checkNotNullFromProvides(instance.provideTracksRepository(router, handler, logger, clock));
   }

   @Override
   public app.gateway.TrackRepository get() {
      return provideRouter(this.module, routerProvider.get(), handlerProvider.get(),
              loggerProvider.get(), clockProvider.get());
   }
}
