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
 * Builds the GroupVisibilityStore through RepositoryModule.provideSyncRepository with sixteen
 * dependencies. The factory keeps no built value, so each get() runs the module method again with
 * freshly fetched dependencies.
 */
public final class ApiClientFactory implements Provider<GroupVisibilityStore> {
   private final RepositoryModule module;

   /**
    * Field names do not match what they hold, so go by the type parameter. For example,
    * userProvider supplies the PeriodicWorker and clientProvider the ObjectDataSource.
    */
   private final Provider<PeriodicWorker> userProvider;

   private final Provider<AppSettings> settingsProvider;

   private final Provider<UserMessagesLocal> authProvider;

   private final Provider<SessionService> tokenProvider;

   private final Provider<AppSettingsLocal> deviceProvider;

   private final Provider<UnitCache> headerProvider;

   private final Provider<WialonApi> interceptorProvider;

   private final Provider<UnitsRemote> timeoutProvider;

   private final Provider<EventPublisher> loggerProvider;

   private final Provider<GeoFenceStorage> retryProvider;

   private final Provider<GeoFenceRepository> hostProvider;

   private final Provider<NotificationStore> sslProvider;

   private final Provider<AnalyticsTracker> cookieProvider;

   private final Provider<Context> contextProvider;

   private final Provider<UnitRepository> cacheProvider;

   private final Provider<ObjectDataSource> clientProvider;

   /**
    * Private, so instances come only from create. All providers are stored as given, with no
    * checks here.
    */
   private ApiClientFactory(RepositoryModule module, Provider<PeriodicWorker> userProvider,
           Provider<AppSettings> settingsProvider, Provider<UserMessagesLocal> authProvider,
           Provider<SessionService> tokenProvider, Provider<AppSettingsLocal> deviceProvider,
           Provider<UnitCache> headerProvider, Provider<WialonApi> interceptorProvider,
           Provider<UnitsRemote> timeoutProvider, Provider<EventPublisher> loggerProvider,
           Provider<GeoFenceStorage> retryProvider, Provider<GeoFenceRepository> hostProvider,
           Provider<NotificationStore> sslProvider, Provider<AnalyticsTracker> cookieProvider,
           Provider<Context> contextProvider, Provider<UnitRepository> cacheProvider,
           Provider<ObjectDataSource> clientProvider) {
      this.module = module;
      this.userProvider = userProvider;
      this.settingsProvider = settingsProvider;
      this.authProvider = authProvider;
      this.tokenProvider = tokenProvider;
      this.deviceProvider = deviceProvider;
      this.headerProvider = headerProvider;
      this.interceptorProvider = interceptorProvider;
      this.timeoutProvider = timeoutProvider;
      this.loggerProvider = loggerProvider;
      this.retryProvider = retryProvider;
      this.hostProvider = hostProvider;
      this.sslProvider = sslProvider;
      this.cookieProvider = cookieProvider;
      this.contextProvider = contextProvider;
      this.cacheProvider = cacheProvider;
      this.clientProvider = clientProvider;
   }

   public static ApiClientFactory create(RepositoryModule module,
           Provider<PeriodicWorker> userProvider, Provider<AppSettings> settingsProvider,
           Provider<UserMessagesLocal> authProvider, Provider<SessionService> tokenProvider,
           Provider<AppSettingsLocal> deviceProvider, Provider<UnitCache> headerProvider,
           Provider<WialonApi> interceptorProvider, Provider<UnitsRemote> timeoutProvider,
           Provider<EventPublisher> loggerProvider, Provider<GeoFenceStorage> retryProvider,
           Provider<GeoFenceRepository> hostProvider, Provider<NotificationStore> sslProvider,
           Provider<AnalyticsTracker> cookieProvider, Provider<Context> contextProvider,
           Provider<UnitRepository> cacheProvider, Provider<ObjectDataSource> clientProvider) {
      return new ApiClientFactory(module, userProvider, settingsProvider, authProvider,
              tokenProvider, deviceProvider, headerProvider, interceptorProvider, timeoutProvider,
              loggerProvider, retryProvider, hostProvider, sslProvider, cookieProvider,
              contextProvider, cacheProvider, clientProvider);
   }

   /**
    * Callable without a factory instance when the caller already holds every dependency. Arguments
    * go to provideSyncRepository in the order declared here, and the result passes through d
    * before it is returned.
    */
   public static GroupVisibilityStore provideApiClient(RepositoryModule instance,
           PeriodicWorker user, AppSettings settings, UserMessagesLocal auth,
           SessionService token, AppSettingsLocal device, UnitCache header, WialonApi interceptor,
           UnitsRemote timeout, EventPublisher logger, GeoFenceStorage retry,
           GeoFenceRepository host, NotificationStore ssl, AnalyticsTracker cookie, Context context,
           UnitRepository cache, ObjectDataSource client) {
      return checkNotNullFromProvides(instance.provideSyncRepository(user, settings, auth, token, device, header,
              interceptor, timeout, logger, retry, host, ssl, cookie, context, cache, client));
   }

   @Override
   public GroupVisibilityStore get() {
      // Java evaluates these get() calls left to right, so userProvider is asked first and
      // clientProvider last. Reordering them changes the order in which dependencies are obtained.
      return provideApiClient(this.module, userProvider.get(), settingsProvider.get(),
              authProvider.get(), tokenProvider.get(), deviceProvider.get(), headerProvider.get(),
              interceptorProvider.get(), timeoutProvider.get(), loggerProvider.get(),
              retryProvider.get(), hostProvider.get(), sslProvider.get(), cookieProvider.get(),
              contextProvider.get(), cacheProvider.get(), clientProvider.get());
   }
}
