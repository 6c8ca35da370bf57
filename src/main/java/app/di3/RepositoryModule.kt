/*
 * Builds the app's data-layer objects: each provide method constructs one concrete repository from
 * the collaborators handed to it and returns it typed as a gateway interface. The class keeps no
 * state and caches nothing, so every call yields a new object and any sharing of sources such as
 * AppSettings or EventPublisher is decided by the caller. Some providers consume the output of
 * others. The AnalyticsTracker from provideAnalyticsRepository, the UnitRepository from
 * provideItemRepository and the ObjectDataSource from provideCommandRepository all feed
 * provideSubscriptionSync and provideGroupVisibilityStore, and provideWorker feeds
 * provideGroupVisibilityStore, so those must be built first.
 */
package app.di3

import android.content.Context
import action.NotificationRepositoryImpl
import action.NotificationService
import action.NotificationStore
import analytics.UnitAnalyticsTracker
import app.command.LocalCommandSource
import app.command.RemoteCommandApi
import app.command.UnitCommandRepository
import app.driver2.DriverRemote
import app.driver2.DriverRepositoryImpl
import app.event.EventPublisher
import app.expiration2.AccountExpirationRepository
import app.expiration2.ExpirationRemoteSource
import app.expiration2.SettingsSource
import app.geofence2.GeoFenceDataRepository
import app.geofence2.GeoFenceRepository
import app.geofence2.GeoFenceStorage
import app.gis.GisLocalDataSource
import app.gis.GisRemoteDataSource
import app.gis.GisRepository
import app.gateway.AccountExpirationSource
import app.gateway.AddressResolver
import app.gateway.AnalyticsTracker
import app.gateway.AppSession
import app.gateway.ConnectionState
import app.gateway.DriverRepository
import app.gateway.EventSink
import app.gateway.FaqSource
import app.gateway.GroupVisibilityStore
import app.gateway.LocationProvider
import app.gateway.NameListSource
import app.gateway.NotificationRepository
import app.gateway.ObjectDataSource
import app.gateway.ReportRepository
import app.gateway.SensorChartSource
import app.gateway.SettingsStore
import app.gateway.SubscriptionSync
import app.gateway.UnitEventRepository
import app.gateway.UnitRepository
import app.gateway.UnitSharingGateway
import app.gateway.PlaybackController
import app.gateway.UserMessageRepository
import app.gateway.VideoFilesRepository
import app.history2.HistoryApi
import app.history2.TripHistoryRepository
import app.location.LocationDataSource
import app.location.LocationRepositoryImpl
import app.migration.MigrationLocalDataSource
import app.migration.MigrationRepositoryImpl
import app.monitoring.AppSettings
import app.monitoring.MonitoringSessionRepository
import app.monitoring.SessionService
import app.point.PointSource
import app.point.UnitSharingRepositoryImpl
import app.reports2.ReportsLocalSource
import app.reports2.ReportsRemoteSource
import app.reports2.ReportsRepositoryImpl
import app.milaria.SensorChartRemote
import app.milaria.SensorChartRepository
import app.settings3.AppSettingsLocal
import app.settings3.AppSettingsRepository
import app.sync2.AvlEventSync
import app.sync2.UnitCache
import app.sync2.UnitItemRepository
import app.sync2.WialonApi
import app.tracks3.TrackRepository
import app.tracks3.TracksApi
import app.tracks3.TracksRepository
import app.units.UnitsRemote
import app.units.UnitsSyncRepository
import app.updater.PeriodicWorker
import app.user.RemotePasswordChanger
import app.user.UserRemote
import app.usermessages2.UserMessagesLocal
import app.usermessages2.UserMessagesRepository
import app.videofiles.VideoFilesRemote
import app.videofiles.VideoFilesRepositoryImpl
import app.whatsnew3.WhatsNewAdapter
import app.whatsnew3.WhatsNewSource
import com.jalberix.wialon.data.repository.FaqRepository
import com.jalberix.wialon.data.repository.SettingsRepository
import remote.client.RequestOptions

/**
 * Has no constructor parameters and no fields, so any instance gives the same results and the
 * providers can be called in any order that respects their argument dependencies.
 */
class RepositoryModule {

    /**
     * The final argument is a request config built here, not injected. It uses the same flags as
     * the trackers in providePlaybackController and provideAnalyticsRepository.
     */
    fun provideSessionRepository(
        sessionLocal: AppSettings,
        sessionRemote: SessionService,
        itemRemote: WialonApi,
        itemLocal: UnitCache,
        appSettingsLocal: AppSettingsLocal,
        gisLocal: GisLocalDataSource,
        geoFenceLocal: GeoFenceStorage,
        reportsLocal: ReportsLocalSource,
        eventObservable: EventPublisher,
        geoFenceRemote: GeoFenceRepository
    ): AppSession = MonitoringSessionRepository(
        sessionLocal,
        sessionRemote,
        itemRemote,
        itemLocal,
        appSettingsLocal,
        gisLocal,
        geoFenceLocal,
        reportsLocal,
        eventObservable,
        geoFenceRemote,
        RequestOptions(true, true, false).toRequestConfig()
    )

    /**
     * Arguments follow the constructor's positional order, not this parameter list. For example,
     * appSettingsLocal is the fifth parameter but the third argument, and notificationRemote comes
     * after geoFenceLocal in the call though before it here. When adding or moving a dependency,
     * match the constructor rather than this signature.
     */
    fun provideSubscriptionSync(
        batchRemote: UnitsRemote,
        itemLocal: UnitCache,
        itemRemote: WialonApi,
        sessionLocal: AppSettings,
        appSettingsLocal: AppSettingsLocal,
        sessionRemote: SessionService,
        userMessagesLocal: UserMessagesLocal,
        notificationRemote: NotificationService,
        geoFenceLocal: GeoFenceStorage,
        eventObservable: EventPublisher,
        analyticsRepository: AnalyticsTracker,
        context: Context,
        itemRepository: UnitRepository,
        commandRepository: ObjectDataSource,
    ): SubscriptionSync = UnitsSyncRepository(
        batchRemote,
        itemLocal,
        appSettingsLocal,
        itemRemote,
        sessionLocal,
        userMessagesLocal,
        sessionRemote,
        geoFenceLocal,
        notificationRemote,
        eventObservable,
        analyticsRepository,
        context,
        itemRepository,
        commandRepository
    )

    /**
     * Combines the remote and local command sources with AppSettings. The resulting
     * ObjectDataSource is what provideSubscriptionSync and provideGroupVisibilityStore take as
     * their commandRepository argument.
     */
    fun provideCommandRepository(
        remote: RemoteCommandApi,
        local: LocalCommandSource,
        session: AppSettings
    ): ObjectDataSource = UnitCommandRepository(
        remote,
        local,
        session
    )

    /**
     * Needs only AppSettings and the driver remote, passed in parameter order.
     */
    fun provideDriverRepository(
        session: AppSettings,
        driverRemote: DriverRemote
    ): DriverRepository = DriverRepositoryImpl(
        session,
        driverRemote
    )

    /**
     * Uses the same UnitsRemote, WialonApi and UnitCache types that several other providers take,
     * and passes them in the order given here.
     */
    fun provideUnitSharingGateway(
        eventsRemote: PointSource,
        batchRemote: UnitsRemote,
        itemRemote: WialonApi,
        itemLocal: UnitCache,
        session: AppSettings,
    ): UnitSharingGateway = UnitSharingRepositoryImpl(
        eventsRemote,
        batchRemote,
        itemRemote,
        itemLocal,
        session
    )

    /**
     * Feeds the expiration repository with both AppSettings and AppSettingsLocal, plus the
     * EventPublisher. Arguments keep parameter order.
     */
    fun provideExpirationRepository(
        sessionLocal: AppSettings,
        appSettingsLocal: AppSettingsLocal,
        expirationLocal: SettingsSource,
        expirationRemote: ExpirationRemoteSource,
        eventObservable: EventPublisher,
    ): AccountExpirationSource = AccountExpirationRepository(
        sessionLocal,
        appSettingsLocal,
        expirationLocal,
        expirationRemote,
        eventObservable
    )

    /**
     * This provider needs nothing but a Context.
     */
    fun provideFaqSource(context: Context): FaqSource = FaqRepository(context)

    /**
     * The return type is fully qualified because app.geofence2.GeoFenceRepository is imported
     * under the same simple name. So geoFenceRemote is of the geofence2 type, while the returned
     * object is the gateway interface.
     */
    fun provideGeoFenceRepository(
        session: AppSettings,
        eventObservable: EventPublisher,
        geoFenceRemote: GeoFenceRepository,
        geoFenceLocal: GeoFenceStorage,
    ): app.gateway.GeoFenceRepository = GeoFenceDataRepository(
        session,
        eventObservable,
        geoFenceRemote,
        geoFenceLocal
    )

    /**
     * The GIS repository receives the local GIS source first and the remote one second. The same
     * GisRemoteDataSource type is also what provideTracksRepository takes.
     */
    fun provideAddressResolver(
        ch: GisLocalDataSource,
        gap: GisRemoteDataSource,
        session: AppSettings,
        eventObservable: EventPublisher
    ): AddressResolver = GisRepository(
        ch,
        gap,
        session,
        eventObservable
    )

    /**
     * Builds the history repository from the point source, the history API, the unit cache and
     * both settings sources. Arguments are passed in parameter order.
     */
    fun provideHistoryRepository(
        eventsRemote: PointSource,
        historyRemote: HistoryApi,
        itemLocal: UnitCache,
        session: AppSettings,
        appSettingsLocal: AppSettingsLocal,
    ): UnitEventRepository = TripHistoryRepository(
        eventsRemote,
        historyRemote,
        itemLocal,
        session,
        appSettingsLocal
    )

    /**
     * The first two arguments are swapped relative to the parameters: itemRemote is passed before
     * itemLocal, as the constructor expects. The result is the UnitRepository that
     * provideSubscriptionSync and provideGroupVisibilityStore require.
     */
    fun provideItemRepository(
        itemLocal: UnitCache,
        itemRemote: WialonApi,
        sessionLocal: AppSettings,
        eventObservable: EventPublisher
    ): UnitRepository = UnitItemRepository(
        itemRemote,
        itemLocal,
        sessionLocal,
        eventObservable
    )

    /**
     * Like provideSubscriptionSync, this takes the UnitRepository and ObjectDataSource that
     * provideItemRepository and provideCommandRepository build, so those come first. The arguments
     * are passed in the same order as the parameters.
     */
    fun provideGroupVisibilityStore(
        worker: PeriodicWorker,
        sessionLocal: AppSettings,
        userMessagesLocal: UserMessagesLocal,
        sessionRemote: SessionService,
        appSettingsLocal: AppSettingsLocal,
        itemLocal: UnitCache,
        itemRemote: WialonApi,
        batchRemote: UnitsRemote,
        eventObservable: EventPublisher,
        geoFenceLocal: GeoFenceStorage,
        geoFenceRemote: GeoFenceRepository,
        notificationLocal: NotificationStore,
        analyticsRepository: AnalyticsTracker,
        context: Context,
        itemRepository: UnitRepository,
        commandRepository: ObjectDataSource,
    ): GroupVisibilityStore = AvlEventSync(
        worker,
        sessionLocal,
        userMessagesLocal,
        sessionRemote,
        appSettingsLocal,
        itemLocal,
        itemRemote,
        batchRemote,
        eventObservable,
        geoFenceLocal,
        geoFenceRemote,
        notificationLocal,
        analyticsRepository,
        context,
        itemRepository,
        commandRepository
    )

    /**
     * Wraps the location data source together with the EventPublisher.
     */
    fun provideLocationRepository(
        locationProvider: LocationDataSource,
        eventObservable: EventPublisher
    ): LocationProvider = LocationRepositoryImpl(
        locationProvider,
        eventObservable
    )

    /**
     * The migration implementation is exposed through the ConnectionState interface. It takes the
     * same NotificationStore type that provideNotificationRepository and
     * provideGroupVisibilityStore receive.
     */
    fun provideMigrationRepository(
        migrationLocal: MigrationLocalDataSource,
        notificationLocal: NotificationStore,
    ): ConnectionState
    = MigrationRepositoryImpl(
        migrationLocal,
        notificationLocal
    )

    /**
     * Pairs the notification service with WialonApi, both settings sources, the NotificationStore
     * and the EventPublisher. Arguments keep parameter order.
     */
    fun provideNotificationRepository(
        remote: NotificationService,
        itemRemote: WialonApi,
        session: AppSettings,
        appSettingsLocal: AppSettingsLocal,
        notificationLocal: NotificationStore,
        eventObservable: EventPublisher
    ): NotificationRepository = NotificationRepositoryImpl(
        remote,
        itemRemote,
        session,
        appSettingsLocal,
        notificationLocal,
        eventObservable
    )

    /**
     * Each call returns a new PeriodicWorker and nothing here keeps one. Whether
     * provideGroupVisibilityStore and other consumers share a worker is up to the caller.
     */
    fun provideWorker(): PeriodicWorker = PeriodicWorker()

    /**
     * The remote and local report sources are reversed in the call, with local passed first, to
     * fit the constructor. The remaining arguments keep their parameter order.
     */
    fun provideReportRepository(
        remote: ReportsRemoteSource,
        local: ReportsLocalSource,
        session: AppSettings,
        geoFenceRemote: GeoFenceRepository,
        batchRemote: UnitsRemote,
        itemRemote: WialonApi,
        observable: EventPublisher,
    ): ReportRepository = ReportsRepositoryImpl(
        local,
        remote,
        session,
        geoFenceRemote,
        batchRemote,
        itemRemote,
        observable
    )

    /**
     * Builds the sensor chart source from AppSettings, the unit cache and the chart remote.
     */
    fun provideSensorsRepository(
        session: AppSettings,
        itemLocal: UnitCache,
        sensorsRemote: SensorChartRemote
    ): SensorChartSource = SensorChartRepository(
        session,
        itemLocal,
        sensorsRemote
    )

    /**
     * A SettingsRepository is returned as the PlaybackController. batchRemote moves ahead of
     * observable in the call. The trailing config comes from a RequestOptions instance created on
     * each call, not from one shared with the other two providers that build the same flags.
     */
    fun providePlaybackController(
        context: Context,
        sessionLocal: AppSettings,
        appSettingsLocal: AppSettingsLocal,
        observable: EventPublisher,
        batchRemote: UnitsRemote,
    ): PlaybackController = SettingsRepository(
        context,
        sessionLocal,
        appSettingsLocal,
        batchRemote,
        observable,
        RequestOptions(true, true, false).toRequestConfig()
    )

    /**
     * The return type is qualified because app.tracks3.TrackRepository, imported for the
     * tracksLocal parameter, has the same simple name as the gateway interface returned here.
     */
    fun provideTracksRepository(
        tracksRemote: TracksApi,
        tracksLocal: TrackRepository,
        gisRemote: GisRemoteDataSource,
        session: AppSettings,
    ): app.gateway.TrackRepository = TracksRepository(
        tracksRemote,
        tracksLocal,
        gisRemote,
        session
    )

    /**
     * The config is passed first, and context last, to match the constructor. The flags repeat
     * those in provideSessionRepository and providePlaybackController.
     */
    fun provideAnalyticsRepository(
        context: Context,
        sessionLocal: AppSettings,
        appSettingsLocal: AppSettingsLocal,
    ): AnalyticsTracker = UnitAnalyticsTracker(
        RequestOptions(true, true, false).toRequestConfig(),
        sessionLocal,
        appSettingsLocal,
        context
    )

    /**
     * Needs only the video files remote.
     */
    fun provideVideoRepository(videoRemote: VideoFilesRemote): VideoFilesRepository =
        VideoFilesRepositoryImpl(
            videoRemote
        )

    /**
     * Wraps the local app settings source as a SettingsStore.
     */
    fun provideAppSettingsRepository(appSettingsLocal: AppSettingsLocal): SettingsStore =
        AppSettingsRepository(
            appSettingsLocal
        )

    /**
     * The password-changing implementation is exposed under the EventSink interface. It is given
     * the session settings and the user remote.
     */
    fun provideEventSink(sessionLocal: AppSettings, userRemote: UserRemote): EventSink =
        RemotePasswordChanger(
            sessionLocal,
            userRemote
        )

    /**
     * Combines the local user messages store with the EventPublisher.
     */
    fun provideUserMessagesRepository(
        userMessagesLocal: UserMessagesLocal,
        eventObservable: EventPublisher
    ): UserMessageRepository = UserMessagesRepository(
        userMessagesLocal,
        eventObservable
    )

    /**
     * The what's-new adapter is exposed as a NameListSource built over the what's-new source.
     */
    fun provideWhatsNewRepository(
        whatsNewLocal: WhatsNewSource
    ): NameListSource = WhatsNewAdapter(
        whatsNewLocal
    )
}
