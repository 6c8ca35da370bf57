/*
 * Supplies a SubscriptionSync by forwarding the values of fourteen providers to the
 * provideSubscriptionSync method of a RepositoryModule. create() is the only way to get an
 * instance, and the private constructor just copies the providers into final fields. get() drains
 * the providers into the static provideSubscriptionSync, which callers can also use directly when
 * they already have the values. Both paths share one null check on the module's result. Each get()
 * calls the module method again.
 */
package app.di3;

import android.content.Context;
import app.event.EventPublisher;
import app.gateway.AnalyticsTracker;
import app.gateway.ObjectDataSource;
import app.gateway.UnitRepository;
import app.geofence2.GeoFenceStorage;
import app.monitoring.AppSettings;
import app.monitoring.SessionService;
import app.settings3.AppSettingsLocal;
import app.sync2.UnitCache;
import app.sync2.WialonApi;
import app.units.UnitsRemote;
import app.usermessages2.UserMessagesLocal;
import app.gateway.SubscriptionSync;
import action.NotificationService;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Assembles SubscriptionSync through provideSubscriptionSync from fourteen dependencies. These
 * include AnalyticsTracker, the type BProvider yields, and a Context.
 */
public final class SubscriptionSyncFactory implements Provider<SubscriptionSync> {
  /**
   * Used on every get(). If it is null, the NullPointerException comes only after all fourteen
   * providers have already been queried, because the arguments are evaluated before the module is
   * touched.
   */
  private final RepositoryModule module;

  /**
   * The provider fields follow the parameter order of the constructor, create(), get() and
   * provideSubscriptionSync. Keeping that order when a dependency is added keeps all four lists
   * aligned line by line.
   */
  private final Provider<UnitsRemote> unitsRemoteProvider;

  private final Provider<UnitCache> unitCacheProvider;

  private final Provider<WialonApi> wialonApiProvider;

  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<SessionService> sessionServiceProvider;

  private final Provider<UserMessagesLocal> userMessagesLocalProvider;

  private final Provider<NotificationService> notificationServiceProvider;

  private final Provider<GeoFenceStorage> geoFenceStorageProvider;

  private final Provider<EventPublisher> eventPublisherProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  /**
   * The Context comes through a provider like the other inputs, so the factory keeps only the
   * provider and fetches a Context anew on each get().
   */
  private final Provider<Context> contextProvider;

  private final Provider<UnitRepository> unitRepositoryProvider;

  private final Provider<ObjectDataSource> objectDataSourceProvider;

  /**
   * The fourteen dependency types are all distinct, so a mismatched order between this
   * constructor, create() and provideSubscriptionSync is caught at compile time.
   */
  private SubscriptionSyncFactory(
      RepositoryModule module,
      Provider<UnitsRemote> unitsRemoteProvider,
      Provider<UnitCache> unitCacheProvider,
      Provider<WialonApi> wialonApiProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<AppSettingsLocal> appSettingsLocalProvider,
      Provider<SessionService> sessionServiceProvider,
      Provider<UserMessagesLocal> userMessagesLocalProvider,
      Provider<NotificationService> notificationServiceProvider,
      Provider<GeoFenceStorage> geoFenceStorageProvider,
      Provider<EventPublisher> eventPublisherProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<Context> contextProvider,
      Provider<UnitRepository> unitRepositoryProvider,
      Provider<ObjectDataSource> objectDataSourceProvider) {
    // Fields are stored without null checks. A null provider surfaces as a NullPointerException in
    // get(), at its position in the argument list.
    this.module = module;
    this.unitsRemoteProvider = unitsRemoteProvider;
    this.unitCacheProvider = unitCacheProvider;
    this.wialonApiProvider = wialonApiProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.sessionServiceProvider = sessionServiceProvider;
    this.userMessagesLocalProvider = userMessagesLocalProvider;
    this.notificationServiceProvider = notificationServiceProvider;
    this.geoFenceStorageProvider = geoFenceStorageProvider;
    this.eventPublisherProvider = eventPublisherProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.contextProvider = contextProvider;
    this.unitRepositoryProvider = unitRepositoryProvider;
    this.objectDataSourceProvider = objectDataSourceProvider;
  }

  @Override
  public SubscriptionSync get() {
    // Each call queries all fourteen providers left to right before provideSubscriptionSync runs. A
    // throw stops the rest, and nothing is cached between calls.
    return provideSubscriptionSync(
        module,
        unitsRemoteProvider.get(),
        unitCacheProvider.get(),
        wialonApiProvider.get(),
        appSettingsProvider.get(),
        appSettingsLocalProvider.get(),
        sessionServiceProvider.get(),
        userMessagesLocalProvider.get(),
        notificationServiceProvider.get(),
        geoFenceStorageProvider.get(),
        eventPublisherProvider.get(),
        analyticsTrackerProvider.get(),
        contextProvider.get(),
        unitRepositoryProvider.get(),
        objectDataSourceProvider.get());
  }

  /**
   * Static entry point, so callers never touch the private constructor. Each argument is forwarded
   * one to one in the same order.
   */
  public static SubscriptionSyncFactory create(
      RepositoryModule module,
      Provider<UnitsRemote> unitsRemoteProvider,
      Provider<UnitCache> unitCacheProvider,
      Provider<WialonApi> wialonApiProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<AppSettingsLocal> appSettingsLocalProvider,
      Provider<SessionService> sessionServiceProvider,
      Provider<UserMessagesLocal> userMessagesLocalProvider,
      Provider<NotificationService> notificationServiceProvider,
      Provider<GeoFenceStorage> geoFenceStorageProvider,
      Provider<EventPublisher> eventPublisherProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<Context> contextProvider,
      Provider<UnitRepository> unitRepositoryProvider,
      Provider<ObjectDataSource> objectDataSourceProvider) {
    // create() resolves nothing; a failing provider surfaces only at get().
    return new SubscriptionSyncFactory(
        module,
        unitsRemoteProvider,
        unitCacheProvider,
        wialonApiProvider,
        appSettingsProvider,
        appSettingsLocalProvider,
        sessionServiceProvider,
        userMessagesLocalProvider,
        notificationServiceProvider,
        geoFenceStorageProvider,
        eventPublisherProvider,
        analyticsTrackerProvider,
        contextProvider,
        unitRepositoryProvider,
        objectDataSourceProvider);
  }

  /**
   * Usable directly when every value is at hand.
   */
  public static SubscriptionSync provideSubscriptionSync(
      RepositoryModule instance,
      UnitsRemote unitsRemote,
      UnitCache unitCache,
      WialonApi wialonApi,
      AppSettings appSettings,
      AppSettingsLocal appSettingsLocal,
      SessionService sessionService,
      UserMessagesLocal userMessagesLocal,
      NotificationService notificationService,
      GeoFenceStorage geoFenceStorage,
      EventPublisher eventPublisher,
      AnalyticsTracker analyticsTracker,
      Context context,
      UnitRepository unitRepository,
      ObjectDataSource objectDataSource) {
    // The values reach the module in the order they were passed. checkNotNullFromProvides throws
    // NullPointerException if the module returns null, so this method never returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideSubscriptionSync(
        unitsRemote,
        unitCache,
        wialonApi,
        appSettings,
        appSettingsLocal,
        sessionService,
        userMessagesLocal,
        notificationService,
        geoFenceStorage,
        eventPublisher,
        analyticsTracker,
        context,
        unitRepository,
        objectDataSource));
  }
}
