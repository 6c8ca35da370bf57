package app.di3

import android.content.Context
import app.command.LocalCommandSource
import app.command.RemoteCommandApi
import app.di.AppModule as LocalComponent
import app.driver2.DriverRemote
import app.expiration2.ExpirationRemoteSource
import app.expiration2.SettingsSource
import app.geofence2.GeoFenceRepository
import app.geofence2.GeoFenceStorage
import app.gis.GisLocalDataSource
import app.gis.GisRemoteDataSource
import app.history2.HistoryApi
import app.migration.MigrationLocalDataSource
import app.monitoring.AppSettings
import app.monitoring.SessionService
import app.reports2.ReportsLocalSource
import app.reports2.ReportsRemoteSource
import app.milaria.SensorChartRemote
import app.settings3.AppSettingsLocal
import app.sync2.UnitCache
import app.sync2.WialonApi
import app.tracks3.TrackRepository
import app.tracks3.TracksApi
import app.units.UnitsRemote
import app.user.UserRemote
import app.usermessages2.UserMessagesLocal
import app.videofiles.VideoFilesRemote
import app.whatsnew3.WhatsNewSource
import action.NotificationService
import action.NotificationStore
import app.point.PointSource
import app.location.LocationDataSource as PlayServicesStatus
import remote.client.ServiceRegistry

/**
 * Each data source is built by one of two factories. Remote sources come from a ServiceRegistry
 * and local ones from a LocalComponent. Every call delegates afresh and never caches the result.
 */
class ProvidersModule {
    /**
     * Each call creates a new registry. Sources meant to share one registry must all be given the
     * same instance.
     */
    fun provideRootComponent(): ServiceRegistry = ServiceRegistry()

    /**
     * Each call creates a new LocalComponent around the given context.
     */
    fun provideAppComponent(context: Context): LocalComponent = LocalComponent(context)

    fun provideTagStore(
        rc: ServiceRegistry
    ): SensorChartRemote {
        return rc.createMessageSync()
    }


    fun provideGroupStore(
        rc: ServiceRegistry
    ): ReportsRemoteSource {
        return rc.createSearchSync()
    }


    fun provideLocationStore(lc: LocalComponent): ReportsLocalSource {
        return lc.createFileStorage()
    }


    fun provideImageStore(rc: ServiceRegistry): NotificationService {
        return rc.createNotificationSync()
    }

    fun provideEventStore(rc: ServiceRegistry): GisRemoteDataSource {
        return rc.createImageFeed()
    }

    fun provideUserStore(lc: LocalComponent): UnitCache {
        return lc.createSyncRepository()
    }

    fun provideTaskStore(rc: ServiceRegistry): GeoFenceRepository {
        return rc.createCargoSync()
    }

    fun provideCommandStore(lc: LocalComponent): GeoFenceStorage {
        return lc.createRouteRepository()
    }


    fun provideRouteStore(rc: ServiceRegistry): DriverRemote {
        return rc.createGeofenceSync()
    }

    fun provideDriverStore(rc: ServiceRegistry): PointSource {
        return rc.createEventFeed()
    }

    fun provideNotificationStore(rc: ServiceRegistry): ExpirationRemoteSource {
        return rc.createTrackFeed()
    }

    fun provideLogStore(lc: LocalComponent): NotificationStore {
        return lc.createNotificationStore()
    }

    fun provideFuelStore(lc: LocalComponent): SettingsSource {
        return lc.createSessionStore()
    }

    fun provideUnitStore(rc: ServiceRegistry): UnitsRemote {
        return rc.createDataSync()
    }

    fun provideGeofenceStore(lc: LocalComponent): LocalCommandSource {
        return lc.createGroupRepository()
    }

    fun provideAlertStore(rc: ServiceRegistry): RemoteCommandApi {
        return rc.createEventSync()
    }

    fun provideCameraStore(rc: ServiceRegistry): HistoryApi {
        return rc.createLocationSync()
    }

    fun provideTrackStore(rc: ServiceRegistry): VideoFilesRemote {
        return rc.createUserSync()
    }

    fun provideMapStore(lc: LocalComponent): WhatsNewSource {
        return lc.createPhotoStorage()
    }

    fun provideRouteCache(lc: LocalComponent): TrackRepository {
        return lc.createLocationStore()
    }

    fun provideSessionStore(rc: ServiceRegistry): UserRemote {
        return rc.createTokenSync()
    }

    fun provideDeviceStorage(rc: ServiceRegistry): TracksApi {
        return rc.createTracksApi()
    }

    fun provideWialonApi(rc: ServiceRegistry): WialonApi {
        return rc.createItemSync()
    }

    fun provideCardCache(lc: LocalComponent): UserMessagesLocal {
        return lc.createTrackerRepository()
    }

    fun provideSyncStore(lc: LocalComponent): PlayServicesStatus {
        return lc.createPlayServicesStatus()
    }

    fun provideReportStore(lc: LocalComponent): GisLocalDataSource {
        return lc.createClock()
    }

    /**
     * This is the store that AppSettingsRepository reads and writes through.
     */
    fun provideSettings(lc: LocalComponent): AppSettingsLocal {
        return lc.createPreferenceStore()
    }

    fun provideCacheStore(lc: LocalComponent): MigrationLocalDataSource {
        return lc.createResourceProvider()
    }

    fun provideSearchStore(lc: LocalComponent): AppSettings {
        return lc.createMapRepository()
    }

    fun provideCounterStore(rc: ServiceRegistry): SessionService {
        return rc.createRenderSync()
    }
}
