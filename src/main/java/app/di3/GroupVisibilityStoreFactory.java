/*
 * Produces a GroupVisibilityStore by resolving sixteen dependency providers and handing the
 * values, with the stored RepositoryModule, to the module's provideGroupVisibilityStore. Callers
 * build an instance through create and then call get(). Both get() and outside callers that
 * already hold the values go through the static provideGroupVisibilityStore, so the null check
 * lives in one place. The only state is the final module and provider references, assigned once in
 * the constructor. A single instance can therefore be shared, but it does not memoize what the
 * module returns.
 */
package app.di3;

import android.content.Context;
import action.NotificationStore;
import app.event.EventPublisher;
import app.gateway.AnalyticsTracker;
import app.gateway.GroupVisibilityStore;
import app.gateway.ObjectDataSource;
import app.gateway.UnitRepository;
import app.geofence2.GeoFenceRepository;
import app.geofence2.GeoFenceStorage;
import app.monitoring.AppSettings;
import app.monitoring.SessionService;
import app.settings3.AppSettingsLocal;
import app.sync2.UnitCache;
import app.sync2.WialonApi;
import app.units.UnitsRemote;
import app.updater.PeriodicWorker;
import app.usermessages2.UserMessagesLocal;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Builds the GroupVisibilityStore through RepositoryModule.provideGroupVisibilityStore with sixteen
 * dependencies. The factory keeps no built value, so each get() runs the module method again with
 * freshly fetched dependencies.
 */
public final class GroupVisibilityStoreFactory implements Provider<GroupVisibilityStore> {
   /**
    * The same module object is the receiver for every get() on this factory. Any state it keeps is
    * seen by every store it builds.
    */
   private final RepositoryModule module;

   /**
    * This field and the fifteen provider fields below it stay unresolved until get(). Building the
    * factory therefore does not require any of these dependencies to be available yet.
    */
   private final Provider<PeriodicWorker> periodicWorkerProvider;

   private final Provider<AppSettings> appSettingsProvider;

   private final Provider<UserMessagesLocal> userMessagesLocalProvider;

   private final Provider<SessionService> sessionServiceProvider;

   private final Provider<AppSettingsLocal> appSettingsLocalProvider;

   private final Provider<UnitCache> unitCacheProvider;

   private final Provider<WialonApi> wialonApiProvider;

   private final Provider<UnitsRemote> unitsRemoteProvider;

   private final Provider<EventPublisher> eventPublisherProvider;

   private final Provider<GeoFenceStorage> geoFenceStorageProvider;

   private final Provider<GeoFenceRepository> geoFenceRepositoryProvider;

   private final Provider<NotificationStore> notificationStoreProvider;

   private final Provider<AnalyticsTracker> analyticsTrackerProvider;

   /**
    * The Context is the fourteenth value handed to the module, between the AnalyticsTracker and
    * the UnitRepository. The field order mirrors that position.
    */
   private final Provider<Context> contextProvider;

   private final Provider<UnitRepository> unitRepositoryProvider;

   private final Provider<ObjectDataSource> objectDataSourceProvider;

   /**
    * Private, so instances come only from create. All providers are stored as given, with no
    * checks here.
    */
   private GroupVisibilityStoreFactory(RepositoryModule module, Provider<PeriodicWorker> periodicWorkerProvider,
           Provider<AppSettings> appSettingsProvider, Provider<UserMessagesLocal> userMessagesLocalProvider,
           Provider<SessionService> sessionServiceProvider, Provider<AppSettingsLocal> appSettingsLocalProvider,
           Provider<UnitCache> unitCacheProvider, Provider<WialonApi> wialonApiProvider,
           Provider<UnitsRemote> unitsRemoteProvider, Provider<EventPublisher> eventPublisherProvider,
           Provider<GeoFenceStorage> geoFenceStorageProvider, Provider<GeoFenceRepository> geoFenceRepositoryProvider,
           Provider<NotificationStore> notificationStoreProvider, Provider<AnalyticsTracker> analyticsTrackerProvider,
           Provider<Context> contextProvider, Provider<UnitRepository> unitRepositoryProvider,
           Provider<ObjectDataSource> objectDataSourceProvider) {
      // Nothing here dereferences the providers. A null provider passed in goes unnoticed until
      // the first get(), where calling get() on it throws NullPointerException.
      this.module = module;
      this.periodicWorkerProvider = periodicWorkerProvider;
      this.appSettingsProvider = appSettingsProvider;
      this.userMessagesLocalProvider = userMessagesLocalProvider;
      this.sessionServiceProvider = sessionServiceProvider;
      this.appSettingsLocalProvider = appSettingsLocalProvider;
      this.unitCacheProvider = unitCacheProvider;
      this.wialonApiProvider = wialonApiProvider;
      this.unitsRemoteProvider = unitsRemoteProvider;
      this.eventPublisherProvider = eventPublisherProvider;
      this.geoFenceStorageProvider = geoFenceStorageProvider;
      this.geoFenceRepositoryProvider = geoFenceRepositoryProvider;
      this.notificationStoreProvider = notificationStoreProvider;
      this.analyticsTrackerProvider = analyticsTrackerProvider;
      this.contextProvider = contextProvider;
      this.unitRepositoryProvider = unitRepositoryProvider;
      this.objectDataSourceProvider = objectDataSourceProvider;
   }

   /**
    * Forwards all seventeen arguments positionally to the private constructor. Each provider has a
    * distinct type argument, so swapping two of them fails to compile rather than silently wiring
    * the wrong dependency.
    */
   public static GroupVisibilityStoreFactory create(RepositoryModule module,
           Provider<PeriodicWorker> periodicWorkerProvider, Provider<AppSettings> appSettingsProvider,
           Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<SessionService> sessionServiceProvider,
           Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<UnitCache> unitCacheProvider,
           Provider<WialonApi> wialonApiProvider, Provider<UnitsRemote> unitsRemoteProvider,
           Provider<EventPublisher> eventPublisherProvider, Provider<GeoFenceStorage> geoFenceStorageProvider,
           Provider<GeoFenceRepository> geoFenceRepositoryProvider, Provider<NotificationStore> notificationStoreProvider,
           Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<Context> contextProvider,
           Provider<UnitRepository> unitRepositoryProvider, Provider<ObjectDataSource> objectDataSourceProvider) {
      return new GroupVisibilityStoreFactory(module, periodicWorkerProvider, appSettingsProvider, userMessagesLocalProvider,
              sessionServiceProvider, appSettingsLocalProvider, unitCacheProvider, wialonApiProvider, unitsRemoteProvider,
              eventPublisherProvider, geoFenceStorageProvider, geoFenceRepositoryProvider, notificationStoreProvider, analyticsTrackerProvider,
              contextProvider, unitRepositoryProvider, objectDataSourceProvider);
   }

   /**
    * Callable without a factory instance when the caller already holds every dependency. Arguments
    * go to provideGroupVisibilityStore in the order declared here, and the result passes through d
    * before it is returned.
    */
   public static GroupVisibilityStore provideGroupVisibilityStore(RepositoryModule instance,
           PeriodicWorker periodicWorker, AppSettings appSettings, UserMessagesLocal userMessagesLocal,
           SessionService sessionService, AppSettingsLocal appSettingsLocal, UnitCache unitCache, WialonApi wialonApi,
           UnitsRemote unitsRemote, EventPublisher eventPublisher, GeoFenceStorage geoFenceStorage,
           GeoFenceRepository geoFenceRepository, NotificationStore notificationStore, AnalyticsTracker analyticsTracker, Context context,
           UnitRepository unitRepository, ObjectDataSource objectDataSource) {
      // checkNotNullFromProvides throws NullPointerException when the module returns null and
      // otherwise returns the same reference. A caller of this method or of get() never receives
      // null.
      return checkNotNullFromProvides(instance.provideGroupVisibilityStore(periodicWorker, appSettings, userMessagesLocal, sessionService, appSettingsLocal, unitCache,
              wialonApi, unitsRemote, eventPublisher, geoFenceStorage, geoFenceRepository, notificationStore, analyticsTracker, context, unitRepository, objectDataSource));
   }

   /**
    * If any provider's get() throws, the exception propagates before the module method runs. No
    * store is built from a partial set of dependencies.
    */
   @Override
   public GroupVisibilityStore get() {
      // Java evaluates these get() calls left to right, so periodicWorkerProvider is asked first and
      // objectDataSourceProvider last. Reordering them changes the order in which dependencies are obtained.
      return provideGroupVisibilityStore(this.module, periodicWorkerProvider.get(), appSettingsProvider.get(),
              userMessagesLocalProvider.get(), sessionServiceProvider.get(), appSettingsLocalProvider.get(), unitCacheProvider.get(),
              wialonApiProvider.get(), unitsRemoteProvider.get(), eventPublisherProvider.get(),
              geoFenceStorageProvider.get(), geoFenceRepositoryProvider.get(), notificationStoreProvider.get(), analyticsTrackerProvider.get(),
              contextProvider.get(), unitRepositoryProvider.get(), objectDataSourceProvider.get());
   }
}
