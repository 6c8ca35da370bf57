/*
 * Builds an app.gateway.TrackRepository by combining a TracksApi, an app.tracks3.TrackRepository,
 * a GisRemoteDataSource and AppSettings through RepositoryModule.provideTracksRepository. The
 * import binds the simple name TrackRepository to the tracks3 type, so the gateway type has to
 * stay fully qualified wherever it appears here. get() fetches all four inputs on each call and
 * passes them to the static provideTrackRepository, which callers may also use directly with ready
 * values. No built repository is kept between calls.
 */
package app.di3;

import app.gis.GisRemoteDataSource;
import app.monitoring.AppSettings;
import app.tracks3.TracksApi;
import app.tracks3.TrackRepository;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies app.gateway.TrackRepository from RepositoryModule.provideTracksRepository.
 */
public final class TrackRepositoryFactory implements Provider<app.gateway.TrackRepository> {
   private final RepositoryModule module;

   private final Provider<TracksApi> tracksApiProvider;

   private final Provider<TrackRepository> trackRepositoryProvider;

   private final Provider<GisRemoteDataSource> gisRemoteDataSourceProvider;

   private final Provider<AppSettings> appSettingsProvider;

   private TrackRepositoryFactory(RepositoryModule module, Provider<TracksApi> tracksApiProvider,
           Provider<TrackRepository> trackRepositoryProvider, Provider<GisRemoteDataSource> gisRemoteDataSourceProvider,
           Provider<AppSettings> appSettingsProvider) {
      this.module = module;
      this.tracksApiProvider = tracksApiProvider;
      this.trackRepositoryProvider = trackRepositoryProvider;
      this.gisRemoteDataSourceProvider = gisRemoteDataSourceProvider;
      this.appSettingsProvider = appSettingsProvider;
   }

   public static TrackRepositoryFactory create(RepositoryModule module,
           Provider<TracksApi> tracksApiProvider,
           Provider<TrackRepository> trackRepositoryProvider, Provider<GisRemoteDataSource> gisRemoteDataSourceProvider,
           Provider<AppSettings> appSettingsProvider) {
      return new TrackRepositoryFactory(module, tracksApiProvider, trackRepositoryProvider, gisRemoteDataSourceProvider,
              appSettingsProvider);
   }

   /**
    * TrackRepository here is the app.tracks3 type, not the app.gateway.TrackRepository this factory returns.
    * Arguments go in the order declared, and the result passes through d.
    */
   public static app.gateway.TrackRepository provideTrackRepository(RepositoryModule instance,
           TracksApi tracksApi, app.tracks3.TrackRepository trackRepository, GisRemoteDataSource gisRemoteDataSource,
           AppSettings appSettings) {
      // A null from provideTracksRepository becomes a NullPointerException here, so get() never
      // returns null.
      return checkNotNullFromProvides(instance.provideTracksRepository(tracksApi, trackRepository, gisRemoteDataSource, appSettings));
   }

   @Override
   public app.gateway.TrackRepository get() {
      // The providers are queried in declaration order. If one throws, the later ones are not
      // asked and the module is not called.
      return provideTrackRepository(this.module, tracksApiProvider.get(), trackRepositoryProvider.get(),
              gisRemoteDataSourceProvider.get(), appSettingsProvider.get());
   }
}
