/*
 * Builds the object graph. DiComponents registers each module binding once as a memoized provider
 * keyed by its exact class. Anything else is resolved by reflection: the public constructor with
 * the most parameters is called with each argument resolved the same way, then @Inject fields are
 * set. ActivityComponent layers one activity's bindings over these, and Provisions turns every
 * AppComponent method into a create() call, so the same code serves both levels. Binding fields
 * must come after whatever their factories take, because factory arguments are read while the
 * field is initialized.
 */
package app.di2

import app.dashboard3.UnitMenuPresenter
import app.dashboard3.UnitMenuPresenterImpl
import app.groups.GroupsPresenter
import app.groups.GroupsPresenter2
import app.main.visibility.ContentVisibilityUiState
import app.main.visibility.ContentVisibilityViewModel
import app.notifications3.NotificationTemplatesListPresenter
import app.notifications5.SettingsView
import app.playback.PlaybackActions
import app.playback.PlaybackPresenter
import app.playback.VideoTimelinePresenter
import app.unit.history.HistoryPresenter
import app.unit.history.UnitHistoryPresenter
import app.units2.UnitListPresenter
import app.units2.UnitListPresenter2
import app.units3.UnitsPresenter
import app.units3.UnitsPresenterImpl
import app.zennobex.GroupListViewModel
import com.jalberix.wialon.presentation.video.pelveto.files.MapFilesPresenter
import geofence.GeoFenceDescriptionPresenter
import geofence.GeoFenceListPresenter
import track.player.TrackPlayerViewModel
import account.AccountListViewModel
import app.dashboard.DashboardPresenterImpl
import app.dashboard.GeoFencesPresenter
import app.dashboard2.DashboardPresenter
import app.dashboard2.DefaultDashboardPresenter
import app.di3.ShareHelperFactory
import app.map.MapPresenter
import app.navigation.ShareHelper
import app.navigation.UpdateNotificationPresenter
import app.pelveto.UnitVideoPresenter
import app.report.template.ReportsPresenter
import app.report.template.TemplateListPresenter
import app.report.template.TemplatesPresenter
import app.unit.commands.CommandsPresenter
import app.unit.commands.MultiUnitCommandPresenter
import app.welmerix.VideoUnitsContract
import app.welmerix.VideoUnitsPresenter
import app.whatsnew2.WhatsNewPresenter
import com.jalberix.wialon.presentation.video.pelveto.files.FilesActions
import com.jalberix.wialon.presentation.video.pelveto.files.FilesPresenter
import monitoring.MonitoringCardContract
import monitoring.MonitoringCardPresenter
import monitoring.MonitoringContract
import monitoring.MonitoringPresenter
import pelveto.UnitVideoViewModel
import presentation.MainPresenter

import alarm.notification.AlarmNotificationViewModel
import app.faq.FaqViewModel
import app.mapsettings.MapSettingsViewModel
import app.navigationmenu.NavigationMenuViewModel
import app.notification.geofence.GeoFenceNotificationViewModel
import app.notification.ui.ParamInMessageNotificationViewModel
import app.notification2.NotificationPresenter
import app.report.template.ItemSelectPresenter
import app.report.template.ReportDownloadPresenter
import app.report.template.ResourceBindingsPresenter
import app.settings.passwordchange.PasswordChangeViewModel
import app.unit.commands.CommandPresenter
import app.unit.commands.SingleUnitCommandPresenter
import app.userMessage.UserMessageViewModel
import app.viewmodel.track.TrackSetupViewModel
import app.viewmodel.track.TrackViewModel
import component.MainComponent
import presentation.ScreenState
import app.zennobex.UnitListViewModel
import app.zennobex.UnitSearchViewModel
import bralavia.InfoSectionsViewModel
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamPresenter2
import garveTro.ParametersViewModel
import geofence.selection.GeoFenceSelectionViewModel
import lannenia.CameraSettingsPresenter
import lannenia.VideoSettingsPresenter
import sensor.chart.SensorChartPresenter
import sensor.chart.SensorChartPresenterContract
import settings.SettingsViewModel
import speed.SpeedNotificationViewModel
import unitcard.configuration.UnitCardConfigurationViewModel
import videofiles.delete.VideoFilesPresenter
import videofiles.delete.VideoFilesPresenterImpl
import action.NotificationService
import action.NotificationStore
import android.app.Activity
import android.app.Application
import android.content.Context
import app.command.LocalCommandSource
import app.command.RemoteCommandApi
import app.di.AppModule as LocalComponent
import app.di3.ActivityModule
import app.di3.NavigationArgs
import app.di3.NavigatorFactory
import app.navigation.Navigator
import app.di3.UnitsRemoteFactory
import app.di3.GroupVisibilityStoreFactory
import app.di3.AppModule
import app.di3.AnalyticsTrackerFactory
import app.di3.UserRemoteFactory
import app.di3.SettingsStoreFactory
import app.di3.ClockFactory
import app.di3.AppSettingsLocalFactory
import app.di3.PeriodicWorkerFactory
import app.di3.SubscriptionSyncFactory
import app.di3.VideoFilesRemoteFactory
import app.di3.EventSubscriberFactory
import app.di3.SensorChartSourceFactory
import app.di3.EventPublisherFactory
import app.di3.DriverRemoteFactory
import app.di3.FactoryModule
import app.di3.GeoFenceRepositoryFactory
import app.di3.LocationProviderFactory
import app.di3.GisRemoteDataSourceFactory
import app.di3.HistoryApiFactory
import app.di3.WhatsNewSourceFactory
import app.di3.UnitCacheFactory
import app.di3.WialonApiFactory
import app.di3.RemoteCommandApiFactory
import app.di3.PlaybackControllerFactory
import app.di3.AppModuleFactory
import app.di3.LocationDataSourceFactory
import app.di3.ParserFactory
import app.di3.LocalCommandSourceFactory
import app.di3.ProvidersModule
import app.di3.MigrationLocalDataSourceFactory
import app.di3.NotificationStoreFactory
import app.di3.ConnectionStateFactory
import app.di3.PointSourceFactory
import app.di3.RepositoryModule
import app.di3.TrackRepositoryFactory
import app.di3.ReportRepositoryFactory
import app.di3.EventHubFactory
import app.di3.NotificationRepositoryFactory
import app.di3.AppSessionFactory
import app.di3.UserMessageRepositoryFactory
import app.di3.GeoFenceStorageFactory
import app.di3.EventSinkFactory
import app.di3.VideoFilesRepositoryFactory
import app.di3.NameListSourceFactory
import app.driver2.DriverRemote
import app.event.EventHub
import app.event.EventPublisher
import app.event.EventSubscriber
import app.expiration2.ExpirationRemoteSource
import app.expiration2.SettingsSource
import app.gateway.AccountExpirationSource
import app.gateway.AccountRepository
import app.gateway.AddressResolver
import app.gateway.AnalyticsTracker
import app.gateway.AppSession
import app.gateway.ConnectionState
import app.gateway.DriverRepository
import app.gateway.EventSink
import app.gateway.FaqSource
import app.gateway.GroupVisibilityStore
import app.gateway.LocationProvider
import app.gateway.SensorChartSource
import app.gateway.NameListSource
import app.gateway.NotificationRepository
import app.gateway.ObjectDataSource
import app.gateway.PlaybackController
import app.gateway.ReportRepository
import app.gateway.SettingsStore
import app.gateway.SubscriptionSync
import app.gateway.UnitEventRepository
import app.gateway.UnitRepository
import app.gateway.UnitSharingGateway
import app.gateway.UserMessageRepository
import app.gateway.VideoFilesRepository
import app.geofence2.GeoFenceRepository
import app.geofence2.GeoFenceStorage
import app.gis.GisLocalDataSource
import app.gis.GisRemoteDataSource
import app.history2.HistoryApi
import app.location.LocationDataSource
import app.migration.MigrationLocalDataSource
import app.milaria.SensorChartRemote
import app.monitoring.AppSettings
import app.monitoring.SessionService
import app.point.PointSource
import app.reports2.ReportsLocalSource
import app.reports2.ReportsRemoteSource
import app.settings3.AppSettingsLocal
import app.sync2.UnitCache
import app.sync2.WialonApi
import app.tracks3.TrackRepository
import app.tracks3.TracksApi
import app.units.UnitsRemote
import app.updater.PeriodicWorker
import app.usecase2.GetItems2
import app.usecase2.GetUserSettings
import app.user.UserRemote
import app.usermessages2.UserMessagesLocal
import app.velrator.TraceViewModel
import app.videofiles.VideoFilesRemote
import app.whatsnew3.WhatsNewSource
import dagger.internal.DoubleCheck
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import javax.inject.Inject
import javax.inject.Provider
import kotlin.reflect.KClass
import remote.client.ServiceRegistry
import startup.AnalyticsInitializer
import startup.AppSettingsInitializer
import startup.FeatureFlagsInitializer
import startup.Initializer
import startup.InitializerSet

/**
 * The application component, wired by hand the way Dagger would generate it from the modules and
 * factories of app.di3: each binding is created once, on first use, and kept for the app's
 * lifetime. Bindings whose implementation is not in the build yet are left out (see the modules).
 */
class DiComponents private constructor(private val appModule: AppModule) : Provisions() {

    /**
     * The modules are fields created before any binding, because factory bindings below receive
     * the module object during field initialization. Declared any lower, they would still be null
     * at that point.
     */
    private val providersModule = ProvidersModule()
    private val repositoryModule = RepositoryModule()
    private val factoryModule = FactoryModule()

    /** Every binding by the type it is asked for; create() resolves constructor parameters here. */
    private val bindings = HashMap<Class<*>, Provider<*>>()

    /**
     * Wraps the provider in Dagger's DoubleCheck, so the first get() builds the object and every
     * later get() returns that same one. It records the wrapper under the exact Java class and
     * returns it, so later bindings depend on the memoized provider. The bindings map sits above
     * the first bind call so that it exists when these initializers run.
     */
    private fun <T : Any> bind(type: KClass<T>, provider: Provider<T>): Provider<T> =
        DoubleCheck.provider(provider).also { bindings[type.java] = it }

    /**
     * Context and Application are separate keys. Lookups match the exact class only, so a
     * constructor asking for Application gets the next binding, not this one.
     */
    private val contextProvider = bind(Context::class, Provider { appModule.provideContext() })
    private val applicationProvider = bind(Application::class, Provider { appModule.getApplication() })

    /**
     * The ServiceRegistry feeds every remote source below. Lambda bindings read its provider only
     * on get(), while factory bindings receive the provider object at construction.
     */
    private val serviceRegistryProvider = bind(ServiceRegistry::class, Provider { providersModule.provideServiceRegistry() })
    /**
     * Keyed by app.di.AppModule, imported as LocalComponent to keep it apart from the
     * app.di3.AppModule this class is built with. Every local data source below is made from it.
     */
    private val localComponentProvider = bind(LocalComponent::class, AppModuleFactory.create(providersModule, contextProvider))

    // Event hub (FactoryModule)
    private val eventHubProvider = bind(EventHub::class, EventHubFactory.create(factoryModule))
    /**
     * Publisher and subscriber take the same memoized hub provider, so both use one EventHub
     * instance.
     */
    private val eventPublisherProvider = bind(EventPublisher::class, EventPublisherFactory.create(factoryModule, eventHubProvider))
    private val eventSubscriberProvider = bind(EventSubscriber::class, EventSubscriberFactory.create(factoryModule, eventHubProvider))

    // Remote data sources (ProvidersModule over the ServiceRegistry)
    private val sensorChartRemoteProvider = bind(SensorChartRemote::class, Provider { providersModule.provideSensorChartRemote(serviceRegistryProvider.get()) })
    /**
     * A lambda binding: serviceRegistryProvider is read at the first get(), not during
     * construction.
     */
    private val reportsRemoteSourceProvider = bind(ReportsRemoteSource::class, Provider { providersModule.provideReportsRemoteSource(serviceRegistryProvider.get()) })
    private val gisRemoteDataSourceProvider = bind(GisRemoteDataSource::class, GisRemoteDataSourceFactory.create(providersModule, serviceRegistryProvider))
    /**
     * Keyed by app.geofence2.GeoFenceRepository. The app.gateway.GeoFenceRepository binding
     * further down is a different key and takes this one as an input.
     */
    private val geoFenceRemoteProvider = bind(GeoFenceRepository::class, GeoFenceRepositoryFactory.create(providersModule, serviceRegistryProvider))
    private val driverRemoteProvider = bind(DriverRemote::class, DriverRemoteFactory.create(providersModule, serviceRegistryProvider))
    private val expirationRemoteSourceProvider = bind(ExpirationRemoteSource::class, ClockFactory.create(providersModule, serviceRegistryProvider))
    private val unitsRemoteProvider = bind(UnitsRemote::class, UnitsRemoteFactory.create(providersModule, serviceRegistryProvider))
    private val remoteCommandApiProvider = bind(RemoteCommandApi::class, RemoteCommandApiFactory.create(providersModule, serviceRegistryProvider))
    private val historyApiProvider = bind(HistoryApi::class, HistoryApiFactory.create(providersModule, serviceRegistryProvider))
    private val videoFilesRemoteProvider = bind(VideoFilesRemote::class, VideoFilesRemoteFactory.create(providersModule, serviceRegistryProvider))
    private val tracksApiProvider = bind(TracksApi::class, Provider { providersModule.provideTracksApi(serviceRegistryProvider.get()) })
    private val wialonApiProvider = bind(WialonApi::class, WialonApiFactory.create(providersModule, serviceRegistryProvider))
    private val sessionServiceProvider = bind(SessionService::class, Provider { providersModule.provideSessionService(serviceRegistryProvider.get()) })
    private val notificationServiceProvider = bind(NotificationService::class, Provider { providersModule.provideNotificationService(serviceRegistryProvider.get()) })
    private val pointSourceProvider = bind(PointSource::class, PointSourceFactory.create(providersModule, serviceRegistryProvider))
    private val userRemoteProvider = bind(UserRemote::class, UserRemoteFactory.create(providersModule, serviceRegistryProvider))

    // Local data sources (ProvidersModule over the LocalComponent)
    private val reportsLocalSourceProvider = bind(ReportsLocalSource::class, Provider { providersModule.provideReportsLocalSource(localComponentProvider.get()) })
    /**
     * The unit cache is shared by many repositories below; DoubleCheck makes each of them receive
     * the same instance.
     */
    private val unitCacheProvider = bind(UnitCache::class, UnitCacheFactory.create(providersModule, localComponentProvider))
    private val geoFenceStorageProvider = bind(GeoFenceStorage::class, GeoFenceStorageFactory.create(providersModule, localComponentProvider))
    private val notificationStoreProvider = bind(NotificationStore::class, NotificationStoreFactory.create(providersModule, localComponentProvider))
    private val settingsSourceProvider = bind(SettingsSource::class, ParserFactory.create(providersModule, localComponentProvider))
    private val localCommandSourceProvider = bind(LocalCommandSource::class, LocalCommandSourceFactory.create(providersModule, localComponentProvider))
    private val whatsNewSourceProvider = bind(WhatsNewSource::class, WhatsNewSourceFactory.create(providersModule, localComponentProvider))
    /**
     * Keyed by app.tracks3.TrackRepository. The app.gateway.TrackRepository binding in the
     * repositories section takes it as an input.
     */
    private val trackLocalProvider = bind(TrackRepository::class, Provider { providersModule.provideTrackRepository(localComponentProvider.get()) })
    private val userMessagesLocalProvider = bind(UserMessagesLocal::class, Provider { providersModule.provideUserMessagesLocal(localComponentProvider.get()) })
    private val locationDataSourceProvider = bind(LocationDataSource::class, LocationDataSourceFactory.create(providersModule, localComponentProvider))
    private val gisLocalDataSourceProvider = bind(GisLocalDataSource::class, Provider { providersModule.provideGisLocalDataSource(localComponentProvider.get()) })
    private val appSettingsLocalProvider = bind(AppSettingsLocal::class, AppSettingsLocalFactory.create(providersModule, localComponentProvider))
    private val migrationLocalProvider = bind(MigrationLocalDataSource::class, MigrationLocalDataSourceFactory.create(providersModule, localComponentProvider))
    /**
     * AppSettings closes this section because repository factories below take its provider as an
     * argument. Declared after them, they would receive null.
     */
    private val appSettingsProvider = bind(AppSettings::class, Provider { providersModule.provideAppSettings(localComponentProvider.get()) })

    // Repositories (RepositoryModule)
    private val appSessionProvider = bind(AppSession::class, AppSessionFactory.create(repositoryModule, appSettingsProvider, sessionServiceProvider,
        wialonApiProvider, unitCacheProvider, appSettingsLocalProvider, gisLocalDataSourceProvider, geoFenceStorageProvider,
        reportsLocalSourceProvider, eventPublisherProvider, geoFenceRemoteProvider))
    /**
     * ObjectDataSource is built by provideCommandRepository. The lambda reads each dependency at
     * its first get(), so its position among the fields matters less than for factory bindings.
     */
    private val objectDataSourceProvider = bind(ObjectDataSource::class, Provider {
        repositoryModule.provideCommandRepository(remoteCommandApiProvider.get(), localCommandSourceProvider.get(), appSettingsProvider.get())
    })
    private val driverRepositoryProvider = bind(DriverRepository::class, Provider {
        repositoryModule.provideDriverRepository(appSettingsProvider.get(), driverRemoteProvider.get())
    })
    private val accountExpirationProvider = bind(AccountExpirationSource::class, Provider {
        repositoryModule.provideExpirationRepository(appSettingsProvider.get(), appSettingsLocalProvider.get(), settingsSourceProvider.get(),
            expirationRemoteSourceProvider.get(), eventPublisherProvider.get())
    })
    /**
     * The gateway repository combines the geofence2 remote, local geofence storage, the settings
     * and the event publisher.
     */
    private val geoFenceRepositoryProvider = bind(app.gateway.GeoFenceRepository::class, Provider {
        repositoryModule.provideGeoFenceRepository(appSettingsProvider.get(), eventPublisherProvider.get(), geoFenceRemoteProvider.get(),
            geoFenceStorageProvider.get())
    })
    private val addressResolverProvider = bind(AddressResolver::class, Provider {
        repositoryModule.provideAddressResolver(gisLocalDataSourceProvider.get(), gisRemoteDataSourceProvider.get(), appSettingsProvider.get(),
            eventPublisherProvider.get())
    })
    /**
     * UnitRepository comes from provideItemRepository over the unit cache, the API, the settings
     * and the publisher. It is memoized, so every consumer shares one instance.
     */
    private val unitRepositoryProvider = bind(UnitRepository::class, Provider {
        repositoryModule.provideItemRepository(unitCacheProvider.get(), wialonApiProvider.get(), appSettingsProvider.get(), eventPublisherProvider.get())
    })
    private val unitSharingGatewayProvider = bind(UnitSharingGateway::class, Provider {
        repositoryModule.provideUnitSharingGateway(pointSourceProvider.get(), unitsRemoteProvider.get(), wialonApiProvider.get(), unitCacheProvider.get(),
            appSettingsProvider.get())
    })
    /**
     * Later factories take this provider, so it has to stay above them.
     */
    private val periodicWorkerProvider = bind(PeriodicWorker::class, PeriodicWorkerFactory.create(repositoryModule))
    /**
     * The analytics tracker is also what the lazy initializer hands to AnalyticsInitializer.
     */
    private val analyticsTrackerProvider = bind(AnalyticsTracker::class, AnalyticsTrackerFactory.create(repositoryModule, contextProvider, appSettingsProvider,
        appSettingsLocalProvider))
    /**
     * This factory takes sixteen providers, among them unitRepositoryProvider and
     * objectDataSourceProvider. It must stay below every one of them, or it would be handed null.
     */
    private val groupVisibilityStoreProvider = bind(GroupVisibilityStore::class, GroupVisibilityStoreFactory.create(repositoryModule, periodicWorkerProvider,
        appSettingsProvider, userMessagesLocalProvider, sessionServiceProvider, appSettingsLocalProvider, unitCacheProvider, wialonApiProvider,
        unitsRemoteProvider, eventPublisherProvider, geoFenceStorageProvider, geoFenceRemoteProvider, notificationStoreProvider,
        analyticsTrackerProvider, contextProvider, unitRepositoryProvider, objectDataSourceProvider))
    private val connectionStateProvider = bind(ConnectionState::class, ConnectionStateFactory.create(repositoryModule, migrationLocalProvider,
        notificationStoreProvider))
    /**
     * Built from both report sources plus the geofence, units and API remotes, so all of them are
     * declared above it.
     */
    private val reportRepositoryProvider = bind(ReportRepository::class, ReportRepositoryFactory.create(repositoryModule, reportsRemoteSourceProvider,
        reportsLocalSourceProvider, appSettingsProvider, geoFenceRemoteProvider, unitsRemoteProvider, wialonApiProvider, eventPublisherProvider))
    private val sensorChartSourceProvider = bind(SensorChartSource::class, SensorChartSourceFactory.create(repositoryModule, appSettingsProvider, unitCacheProvider,
        sensorChartRemoteProvider))
    private val playbackControllerProvider = bind(PlaybackController::class, PlaybackControllerFactory.create(repositoryModule, contextProvider,
        appSettingsProvider, appSettingsLocalProvider, eventPublisherProvider, unitsRemoteProvider))
    private val videoFilesRepositoryProvider = bind(VideoFilesRepository::class, VideoFilesRepositoryFactory.create(repositoryModule, videoFilesRemoteProvider))
    /**
     * SettingsStore wraps only the local app settings.
     */
    private val settingsStoreProvider = bind(SettingsStore::class, SettingsStoreFactory.create(repositoryModule, appSettingsLocalProvider))
    private val userMessageRepositoryProvider = bind(UserMessageRepository::class, UserMessageRepositoryFactory.create(repositoryModule, userMessagesLocalProvider,
        eventPublisherProvider))
    private val nameListSourceProvider = bind(NameListSource::class, NameListSourceFactory.create(repositoryModule, whatsNewSourceProvider))
    private val notificationRepositoryProvider = bind(NotificationRepository::class, NotificationRepositoryFactory.create(repositoryModule,
        notificationServiceProvider, wialonApiProvider, appSettingsProvider, appSettingsLocalProvider, notificationStoreProvider,
        eventPublisherProvider))
    private val subscriptionSyncProvider = bind(SubscriptionSync::class, SubscriptionSyncFactory.create(repositoryModule, unitsRemoteProvider,
        unitCacheProvider, wialonApiProvider, appSettingsProvider, appSettingsLocalProvider, sessionServiceProvider, userMessagesLocalProvider,
        notificationServiceProvider, geoFenceStorageProvider, eventPublisherProvider, analyticsTrackerProvider, contextProvider,
        unitRepositoryProvider, objectDataSourceProvider))
    /**
     * EventSink combines the settings with the user remote.
     */
    private val eventSinkProvider = bind(EventSink::class, EventSinkFactory.create(repositoryModule, appSettingsProvider, userRemoteProvider))
    private val locationProviderProvider = bind(LocationProvider::class, LocationProviderFactory.create(repositoryModule, locationDataSourceProvider,
        eventPublisherProvider))
    /**
     * Combines the remote tracks API, the local app.tracks3 repository and the GIS remote.
     */
    private val trackRepositoryProvider = bind(app.gateway.TrackRepository::class, TrackRepositoryFactory.create(repositoryModule, tracksApiProvider,
        trackLocalProvider, gisRemoteDataSourceProvider, appSettingsProvider))
    /**
     * FaqSource is made from the application Context alone.
     */
    private val faqSourceProvider = bind(FaqSource::class, Provider { repositoryModule.provideFaqSource(contextProvider.get()) })
    /**
     * UnitEventRepository comes from provideHistoryRepository, over the point source, history API,
     * unit cache and both settings.
     */
    private val unitEventRepositoryProvider = bind(UnitEventRepository::class, Provider {
        repositoryModule.provideHistoryRepository(pointSourceProvider.get(), historyApiProvider.get(), unitCacheProvider.get(),
            appSettingsProvider.get(), appSettingsLocalProvider.get())
    })

    /**
     * Built on the first appInitializer() call, which is also when the analytics tracker and its
     * dependencies are first created. linkedSetOf keeps the three initializers in the order
     * written.
     */
    private val initializer: Initializer by lazy {
        InitializerSet(linkedSetOf(AppSettingsInitializer(), FeatureFlagsInitializer(), AnalyticsInitializer(analyticsTrackerProvider.get())))
    }

    /**
     * Activity components return this same lazy instance, so there is one initializer set per
     * DiComponents.
     */
    override fun appInitializer(): Initializer = initializer

    /**
     * Resolves against the application bindings only, passing an empty scoped map.
     */
    override fun <T : Any> create(type: KClass<T>): T = type.java.cast(instance(type.java, emptyMap()))

    /**
     * Each call builds a new ActivityComponent with its own memoized bindings. Two calls for one
     * activity therefore give two separate AccountRepository and TraceViewModel instances.
     */
    override fun activityComponent(activity: Activity): ComponentHolder = ActivityComponent(activity, null)

    /**
     * Same as above, but with NavigationArgs, so Navigator and ShareHelper are bound in the new
     * component.
     */
    override fun activityComponent(activity: Activity, mainModule: NavigationArgs): ComponentHolder = ActivityComponent(activity, mainModule)

    /**
     * The binding of [type] (the activity's [scoped] ones first), else a new instance made by its
     * public constructor from the bindings.
     */
    private fun instance(type: Class<*>, scoped: Map<Class<*>, Provider<*>>): Any {
        (scoped[type] ?: bindings[type])?.let { return it.get()!! }
        // A bound type has already returned its memoized instance above, and the !! there throws
        // if a binding yields null. An unbound interface or abstract class fails here with an
        // IllegalArgumentException naming the class.
        require(!type.isInterface && !Modifier.isAbstract(type.modifiers)) { "No binding for ${type.name}" }
        // getConstructors lists public constructors only. Synthetic ones, such as the extra
        // constructor Kotlin emits for default arguments, are dropped, and the one with the most
        // parameters wins. For constructors () and (UnitRepository, AppSettings), the
        // two-parameter one is used.
        val constructor = type.constructors.filter { !it.isSynthetic }.maxByOrNull { it.parameterCount }
            ?: throw IllegalArgumentException("${type.name} has no public constructor")
        // Each parameter is resolved recursively with the same scoped map. Bound types come out
        // shared, while unbound classes are built fresh every time, so two parameters of one
        // unbound type get two distinct objects. Field injection then runs on the result with the
        // same lookup.
        return constructor.newInstance(*constructor.parameterTypes.map { instance(it, scoped) }.toTypedArray())
            .also { made -> injectMembers(made) { instance(it, scoped) } }
    }

    /** One activity's bindings (ActivityModule), made once per activity, over the application's. */
    private inner class ActivityComponent(activity: Activity, mainModule: NavigationArgs?) : Provisions() {
        /**
         * A fresh ActivityModule for this activity; the provider lambdas read it on their first
         * get().
         */
        private val activityModule = ActivityModule(activity)
        /**
         * instance() consults this map before the application bindings, so a class bound here
         * shadows an application binding of the same class.
         */
        private val activityBindings = HashMap<Class<*>, Provider<*>>()

        /**
         * Unlike the outer bind, this only records the memoized provider and returns nothing.
         */
        private fun <T : Any> bind(type: KClass<T>, provider: Provider<T>) {
            activityBindings[type.java] = DoubleCheck.provider(provider)
        }

        /**
         * Runs after activityModule and activityBindings are set, because both are declared above
         * it.
         */
        init {
            bind(Activity::class, Provider { activityModule.activity })
            bind(AccountRepository::class, Provider { activityModule.provideAccountRepository(activityModule.activity) })
            // Inside this class create() is the activity component's own, so GetItems2 and
            // GetUserSettings are resolved with these activity bindings first. The event
            // subscriber comes from the application graph.
            bind(TraceViewModel::class, Provider {
                activityModule.provideTraceViewModel(eventSubscriberProvider.get(), create(GetItems2::class), create(GetUserSettings::class))
            })
            // Without NavigationArgs, Navigator and ShareHelper stay unbound here. Requests for
            // them then fall back to the application bindings and then to constructor creation.
            if (mainModule != null) {
                bind(Navigator::class, NavigatorFactory.create(mainModule))
                bind(ShareHelper::class, ShareHelperFactory.create(mainModule))
            }
        }

        override fun appInitializer(): Initializer = initializer

        /**
         * All creation goes through the outer instance(); only the scoped map differs.
         */
        override fun <T : Any> create(type: KClass<T>): T = type.java.cast(instance(type.java, activityBindings))

        /**
         * Delegates to the outer component, so a new activity component is layered on the
         * application bindings, never on this one's.
         */
        override fun activityComponent(activity: Activity): ComponentHolder = this@DiComponents.activityComponent(activity)

        override fun activityComponent(activity: Activity, mainModule: NavigationArgs): ComponentHolder =
            this@DiComponents.activityComponent(activity, mainModule)
    }

    class Builder {
        private var appModule: AppModule? = null

        /**
         * Must be called before build().
         */
        fun appModule(appModule: AppModule): Builder = apply { this.appModule = appModule }

        /**
         * Throws IllegalStateException with that message when appModule() was not called.
         */
        fun build(): ComponentHolder = DiComponents(checkNotNull(appModule) { "AppModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

/**
 * Members injection: each @Inject field of the target's classes gets [make] of its type, a
 * javax.inject.Provider field a provider of [make]. Runs on what the component creates too, after
 * its constructor, as Dagger does.
 */
private fun injectMembers(target: Any, make: (Class<*>) -> Any) {
    // Walks from the target's class up through each superclass until none is left, collecting
    // every class's declared fields, private ones included. Inherited @Inject fields are therefore
    // set too.
    generateSequence<Class<*>>(target.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
        .filter { it.isAnnotationPresent(Inject::class.java) }
        .forEach { field ->
            field.isAccessible = true
            // The generic type keeps the type argument that field.type erases, which is what tells
            // a Provider field what it provides.
            val type = field.genericType
            // Only a field declared exactly as javax.inject.Provider with a type argument takes
            // this branch. Any other field gets make(field.type) directly.
            field.set(target, if (field.type == Provider::class.java && type is ParameterizedType) {
                // A parameterized argument is cut down to its raw class: for Provider<Foo<Bar>>
                // the lookup is for Foo.
                val provided = (type.actualTypeArguments[0] as? ParameterizedType)?.rawType ?: type.actualTypeArguments[0]
                // The provider calls make on every get(). An unbound type yields a new object each
                // time, while a bound one returns its memoized instance.
                Provider { make(provided as Class<*>) }
            } else {
                // Set after construction, so this value replaces whatever the constructor or an
                // initializer put in the field.
                make(field.type)
            })
        }
}

/**
 * The provision methods of [AppComponent], each a new instance made by [create] (over the
 * activity's bindings too in an activity component). The component is also the views' injector.
 */
abstract class Provisions : ComponentHolder, ViewInjector {
    /**
     * The builder's lambda returns this component as the ViewInjector, so an activity component
     * injects views with its activity bindings.
     */
    override fun viewInjectorBuilder(): ViewInjector.Builder = ViewInjector.Builder { this }

    /**
     * Each call returns a new builder. Whatever this component is, the main component it builds
     * sits on a new activity component of the application graph.
     */
    override fun mainComponentBuilder(): MainComponent.Builder = MainComponentBuilder(this)

    /**
     * Field types go through this component's create(), so in an activity component the activity
     * bindings apply.
     */
    override fun inject(target: Any) = injectMembers(target) { create(it.kotlin) }

    /**
     * Returns the bound Navigator when this is an activity component built with NavigationArgs.
     * Elsewhere the lookup reaches the application bindings and then constructor creation.
     */
    override fun navigator(): Navigator = create(Navigator::class)

    /**
     * From here on, each provision names the concrete class to build. Where the return type is an
     * interface, this is the only place that picks its implementation.
     */
    override fun commandsPresenter(): CommandsPresenter = create(MultiUnitCommandPresenter::class)
    override fun whatsNewPresenter(): WhatsNewPresenter = create(WhatsNewPresenter::class)
    override fun reportsPresenter(): ReportsPresenter = create(ReportsPresenter::class)
    override fun createTemplateListPresenter(): TemplateListPresenter = create(TemplatesPresenter::class)
    /**
     * Fully qualified because the imported VideoSettingsPresenter is the lannenia one used by
     * cameraSettingsPresenter.
     */
    override fun unitVideoPresenter(): UnitVideoPresenter = create(app.pelveto.VideoSettingsPresenter::class)
    override fun videoUnitsPresenter(): VideoUnitsContract = create(VideoUnitsPresenter::class)
    override fun filesActions(): FilesActions = create(FilesPresenter::class)
    override fun mapPresenter(): MapPresenter = create(MapPresenter::class)
    override fun monitoringPresenter(): MonitoringContract = create(MonitoringPresenter::class)
    override fun monitoringCardPresenter(): MonitoringCardContract = create(MonitoringCardPresenter::class)
    override fun geoFencesPresenter(): GeoFencesPresenter = create(DashboardPresenterImpl::class)
    override fun dashboardPresenter(): DashboardPresenter = create(DefaultDashboardPresenter::class)
    override fun accountListViewModel(): AccountListViewModel = create(AccountListViewModel::class)
    override fun unitListPresenter(): UnitListPresenter2 = create(UnitListPresenter::class)
    /**
     * Two NotificationsPresenter classes: notifications for history, and app.notifications5 on the
     * next line for the settings view.
     */
    override fun notificationHistoryPresenter(): notifications.NotificationsPresenter = create(notifications.NotificationsPresenter::class)
    override fun notificationsSettingsPresenter(): SettingsView = create(app.notifications5.NotificationsPresenter::class)
    override fun groupsPresenter(): GroupsPresenter = create(GroupsPresenter2::class)
    override fun unitsPresenter(): UnitsPresenter = create(UnitsPresenterImpl::class)
    override fun playbackPresenter(): PlaybackPresenter = create(PlaybackPresenter::class)
    override fun videoTimelinePresenter(): PlaybackActions = create(VideoTimelinePresenter::class)
    override fun mapFilesPresenter(): MapFilesPresenter = create(MapFilesPresenter::class)
    override fun unitMenuPresenter(): UnitMenuPresenter = create(UnitMenuPresenterImpl::class)
    /**
     * The same simple name recurs in three packages here and below, so each provision is written
     * fully qualified.
     */
    override fun geoFencesListPresenter(): geofences.GeoFencesPresenter = create(geofences.GeoFencesPresenterImpl::class)
    override fun geoFencesTabsPresenter(): app.geofence.ui.GeoFencesPresenter = create(app.geofence.ui.GeoFencesPresenterImpl::class)
    override fun notificationTemplatesListPresenter(): NotificationTemplatesListPresenter = create(NotificationTemplatesListPresenter::class)
    override fun unitHistoryPresenter(): HistoryPresenter = create(UnitHistoryPresenter::class)
    override fun geoFenceDescriptionPresenter(): GeoFenceListPresenter = create(GeoFenceDescriptionPresenter::class)
    /**
     * Builds app.geofence.group.GeoFencesPresenter as the GeoFencesGroupActions. The next line
     * builds GeoFencesGroupPresenter as the GeofenceGroupsPresenter.
     */
    override fun geoFencesGroupsPresenter(): app.geofence.group.GeoFencesGroupActions = create(app.geofence.group.GeoFencesPresenter::class)
    override fun geoFenceGroupPresenter(): app.geofence.group.GeofenceGroupsPresenter = create(app.geofence.group.GeoFencesGroupPresenter::class)
    override fun geoFenceDetailsPresenter(): geofence.GeoFencePresenter = create(geofence.GeoFenceDetailsPresenter::class)
    /**
     * Builds the files package's VideoFilesPresenter, distinct from the videofiles.delete one made
     * by getVideoFilesPresenter.
     */
    override fun unitVideoSettingsPresenter(): com.jalberix.wialon.presentation.video.pelveto.files.UnitVideoSettingsPresenter =
        create(com.jalberix.wialon.presentation.video.pelveto.files.VideoFilesPresenter::class)
    override fun unitLiveStreamPresenter(): com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamPresenter =
        create(com.jalberix.wialon.presentation.video.pelveto.livestream.LivestreamPresenter::class)
    override fun unitInfoPresenter(): app.unitinfo.UnitInfoActions = create(app.unitinfo.UnitInfoPresenter::class)
    /**
     * Qualified to keep it apart from the imported app.notification2.NotificationPresenter used by
     * notificationPresenter().
     */
    override fun notificationDetailsPresenter(): app.notification.NotificationPresenter = create(app.notification.NotificationPresenter::class)
    override fun shareLinkPresenter(): app.ui.share.ShareLinkPresenterImpl = create(app.ui.share.ShareLinkPresenterImpl::class)
    override fun unitDetailsPresenter(): app.unitdetails.UnitDetailsActions = create(app.unitdetails.UnitDetailsPresenter::class)
    override fun unitCardViewModel(): app.unitcard.UnitCardViewModel = create(app.unitcard.UnitCardViewModel::class)
    override fun trackPlayerViewModel(): TrackPlayerViewModel = create(TrackPlayerViewModel::class)
    override fun groupListViewModel(): GroupListViewModel = create(GroupListViewModel::class)
    /**
     * Makes a new ContentVisibilityViewModel only to read its state flow's current value. The view
     * model is not kept, so each call yields the state a new one starts with.
     */
    override fun getContentState(): ContentVisibilityUiState = create(ContentVisibilityViewModel::class).stateFlow.value

    override fun sensorChartPresenter(): SensorChartPresenterContract = create(SensorChartPresenter::class)
    override fun itemSelectPresenter(): ItemSelectPresenter = create(ResourceBindingsPresenter::class)
    override fun reportDownloadPresenter(): ReportDownloadPresenter = create(ReportDownloadPresenter::class)
    override fun notificationPresenter(): NotificationPresenter = create(NotificationPresenter::class)
    override fun createCommandPresenter(): CommandPresenter = create(SingleUnitCommandPresenter::class)
    override fun getVideoFilesPresenter(): VideoFilesPresenter = create(VideoFilesPresenterImpl::class)
    /**
     * This is the imported lannenia.VideoSettingsPresenter.
     */
    override fun cameraSettingsPresenter(): CameraSettingsPresenter = create(VideoSettingsPresenter::class)
    override fun liveStreamPresenter(): LiveStreamPresenter2 = create(LiveStreamPresenter2::class)

    /**
     * Each view model below is built as its own class, a new instance per call unless that class
     * is bound.
     */
    override fun alarmNotificationViewModel(): AlarmNotificationViewModel = create(AlarmNotificationViewModel::class)
    override fun geoFenceNotificationViewModel(): GeoFenceNotificationViewModel = create(GeoFenceNotificationViewModel::class)
    override fun paramInMessageNotificationViewModel(): ParamInMessageNotificationViewModel = create(ParamInMessageNotificationViewModel::class)
    override fun speedNotificationViewModel(): SpeedNotificationViewModel = create(SpeedNotificationViewModel::class)
    override fun unitSearchViewModel(): UnitSearchViewModel = create(UnitSearchViewModel::class)
    override fun geoFenceSelectionViewModel(): GeoFenceSelectionViewModel = create(GeoFenceSelectionViewModel::class)
    override fun parametersViewModel(): ParametersViewModel = create(ParametersViewModel::class)
    override fun faqViewModel(): FaqViewModel = create(FaqViewModel::class)
    override fun trackSetupViewModel(): TrackSetupViewModel = create(TrackSetupViewModel::class)
    override fun unitListViewModel(): UnitListViewModel = create(UnitListViewModel::class)
    override fun unitCardConfigurationViewModel(): UnitCardConfigurationViewModel = create(UnitCardConfigurationViewModel::class)
    override fun getUserMessageViewModel(): UserMessageViewModel = create(UserMessageViewModel::class)
    override fun settingsViewModel(): SettingsViewModel = create(SettingsViewModel::class)
    override fun mapSettingsViewModel(): MapSettingsViewModel = create(MapSettingsViewModel::class)
    override fun navigationMenuViewModel(): NavigationMenuViewModel = create(NavigationMenuViewModel::class)
    override fun infoSectionsViewModel(): InfoSectionsViewModel = create(InfoSectionsViewModel::class)
    override fun passwordChangeViewModel(): PasswordChangeViewModel = create(PasswordChangeViewModel::class)
}

/** Builds the main activity's component over the activity component of the given ActivityModule's activity. */
private class MainComponentBuilder(private val holder: ComponentHolder) : MainComponent.Builder {
    /**
     * Both this and mainModule are required; build() throws IllegalStateException naming whichever
     * setter was skipped.
     */
    private var activityModule: ActivityModule? = null

    private var mainModule: NavigationArgs? = null

    override fun activityModule(activityModule: ActivityModule): MainComponent.Builder = apply { this.activityModule = activityModule }

    override fun mainModule(mainModule: NavigationArgs): MainComponent.Builder = apply { this.mainModule = mainModule }

    /**
     * Only the module's activity is used; the activity component creates its own ActivityModule
     * from it, and mainModule binds Navigator and ShareHelper there. holder.activityComponent
     * always reaches the application graph, so the result is the same whichever component holder
     * is.
     */
    override fun build(): MainComponent =
        MainComponentImpl(holder.activityComponent(checkNotNull(activityModule) { "ActivityModule must be set" }.activity,
            checkNotNull(mainModule) { "MainModule must be set" }))
}

/** The application's provisions over one activity's bindings; the screen state is made once for it. */
private class MainComponentImpl(private val component: ComponentHolder) :
    MainComponent, AppComponent by component {
    /**
     * lazy builds the ScreenState once per main component, on first request, with that first
     * creation synchronized. Every later provideScreenState() returns the same instance.
     */
    private val screenState by lazy { component.create(ScreenState::class) }

    override fun provideScreenState(): ScreenState = screenState

    /**
     * Returns UpdateNotificationPresenter as the presentation.MainPresenter. mainPresenter() below
     * returns app.main.MainPresenter, a different type.
     */
    override fun provideMainPresenter(): MainPresenter = component.create(UpdateNotificationPresenter::class)

    /**
     * Goes through the activity component's create(), so a new UnitVideoViewModel is made on each
     * call unless its class is bound.
     */
    override fun provideUnitVideoViewModel(): UnitVideoViewModel = component.create(UnitVideoViewModel::class)

    override fun mainPresenter(): app.main.MainPresenter = component.create(app.main.MainPresenter::class)

    /**
     * TraceViewModel is bound in the activity component, so repeated calls return the same
     * instance for this main component's activity.
     */
    override fun provideTraceViewModel(): TraceViewModel = component.create(TraceViewModel::class)

    /**
     * TrackViewModel is not among the bindings in DiComponents, so each call builds a new one by
     * constructor.
     */
    override fun provideTrackViewModel(): TrackViewModel = component.create(TrackViewModel::class)
}
