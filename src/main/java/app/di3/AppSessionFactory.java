/*
 * Builds an AppSession on demand. get() pulls one value from each of ten providers and hands them,
 * with the stored RepositoryModule, to the static provideAppSession, which calls
 * provideSessionRepository and null-checks the result. No session is cached, so each get() fetches
 * the dependencies again and asks the module anew. Whether repeated calls return the same object
 * is up to the module and the providers. create() is the only way to obtain the factory.
 */
package app.di3;

import app.event.EventPublisher;
import app.gateway.AppSession;
import app.geofence2.GeoFenceRepository;
import app.geofence2.GeoFenceStorage;
import app.gis.GisLocalDataSource;
import app.monitoring.AppSettings;
import app.monitoring.SessionService;
import app.reports2.ReportsLocalSource;
import app.settings3.AppSettingsLocal;
import app.sync2.UnitCache;
import app.sync2.WialonApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Assembles AppSession from ten dependencies through provideSessionRepository. All ten types are
 * distinct, so a reordering between get(), create() and provideAppSession shows up as a compile error
 * rather than a silent swap.
 */
public final class AppSessionFactory implements Provider<AppSession> {
  /**
   * The module whose provideSessionRepository does the actual construction; it is held for the
   * whole life of the factory.
   */
  private final RepositoryModule module;

  /**
   * The ten provider fields are queried only inside get(), never in the constructor or create(),
   * so building the factory resolves none of its dependencies.
   */
  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<SessionService> sessionServiceProvider;

  private final Provider<WialonApi> wialonApiProvider;

  private final Provider<UnitCache> unitCacheProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<GisLocalDataSource> gisLocalDataSourceProvider;

  private final Provider<GeoFenceStorage> geoFenceStorageProvider;

  private final Provider<ReportsLocalSource> reportsLocalSourceProvider;

  private final Provider<EventPublisher> eventPublisherProvider;

  /**
   * Kept apart from geoFenceStorageProvider. Both values are passed to the module: the storage
   * seventh and the repository tenth.
   */
  private final Provider<GeoFenceRepository> geoFenceRepositoryProvider;

  /**
   * Private, so instances come only from create(); every field is final and set once.
   */
  private AppSessionFactory(
      RepositoryModule module,
      Provider<AppSettings> appSettingsProvider,
      Provider<SessionService> sessionServiceProvider,
      Provider<WialonApi> wialonApiProvider,
      Provider<UnitCache> unitCacheProvider,
      Provider<AppSettingsLocal> appSettingsLocalProvider,
      Provider<GisLocalDataSource> gisLocalDataSourceProvider,
      Provider<GeoFenceStorage> geoFenceStorageProvider,
      Provider<ReportsLocalSource> reportsLocalSourceProvider,
      Provider<EventPublisher> eventPublisherProvider,
      Provider<GeoFenceRepository> geoFenceRepositoryProvider) {
    // Providers are stored exactly as given, with no null check here, so a null provider only
    // surfaces when get() calls it.
    this.module = module;
    this.appSettingsProvider = appSettingsProvider;
    this.sessionServiceProvider = sessionServiceProvider;
    this.wialonApiProvider = wialonApiProvider;
    this.unitCacheProvider = unitCacheProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.gisLocalDataSourceProvider = gisLocalDataSourceProvider;
    this.geoFenceStorageProvider = geoFenceStorageProvider;
    this.reportsLocalSourceProvider = reportsLocalSourceProvider;
    this.eventPublisherProvider = eventPublisherProvider;
    this.geoFenceRepositoryProvider = geoFenceRepositoryProvider;
  }

  @Override
  public AppSession get() {
    // Arguments are evaluated left to right, so the ten providers are queried in this order on
    // every call. If one throws, the later ones are not queried and no session is built.
    return provideAppSession(
        module,
        appSettingsProvider.get(),
        sessionServiceProvider.get(),
        wialonApiProvider.get(),
        unitCacheProvider.get(),
        appSettingsLocalProvider.get(),
        gisLocalDataSourceProvider.get(),
        geoFenceStorageProvider.get(),
        reportsLocalSourceProvider.get(),
        eventPublisherProvider.get(),
        geoFenceRepositoryProvider.get());
  }

  /**
   * Returns a new factory on each call. It resolves nothing, so it can be called while the graph
   * is still being wired.
   */
  public static AppSessionFactory create(
      RepositoryModule module,
      Provider<AppSettings> appSettingsProvider,
      Provider<SessionService> sessionServiceProvider,
      Provider<WialonApi> wialonApiProvider,
      Provider<UnitCache> unitCacheProvider,
      Provider<AppSettingsLocal> appSettingsLocalProvider,
      Provider<GisLocalDataSource> gisLocalDataSourceProvider,
      Provider<GeoFenceStorage> geoFenceStorageProvider,
      Provider<ReportsLocalSource> reportsLocalSourceProvider,
      Provider<EventPublisher> eventPublisherProvider,
      Provider<GeoFenceRepository> geoFenceRepositoryProvider) {
    return new AppSessionFactory(
        module,
        appSettingsProvider,
        sessionServiceProvider,
        wialonApiProvider,
        unitCacheProvider,
        appSettingsLocalProvider,
        gisLocalDataSourceProvider,
        geoFenceStorageProvider,
        reportsLocalSourceProvider,
        eventPublisherProvider,
        geoFenceRepositoryProvider);
  }

  /**
   * Static entry point for callers that already hold all ten values.
   */
  public static AppSession provideAppSession(
      RepositoryModule instance,
      AppSettings appSettings,
      SessionService sessionService,
      WialonApi wialonApi,
      UnitCache unitCache,
      AppSettingsLocal appSettingsLocal,
      GisLocalDataSource gisLocalDataSource,
      GeoFenceStorage geoFenceStorage,
      ReportsLocalSource reportsLocalSource,
      EventPublisher eventPublisher,
      GeoFenceRepository geoFenceRepository) {
    // checkNotNullFromProvides throws NullPointerException if provideSessionRepository returns
    // null, so neither this method nor get() ever yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideSessionRepository(
        appSettings,
        sessionService,
        wialonApi,
        unitCache,
        appSettingsLocal,
        gisLocalDataSource,
        geoFenceStorage,
        reportsLocalSource,
        eventPublisher,
        geoFenceRepository));
  }
}
