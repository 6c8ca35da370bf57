/*
 * Supplies data-source interfaces. Each provide method takes either a ServiceRegistry for remote
 * sources or an AppModule for local ones, and returns what a single factory call on it builds. The
 * explicit import of app.di.AppModule outranks the app.di3.AppModule declared in this package, so
 * AppModule here, and its LocalComponent alias, mean the app.di type built from a Context. The two
 * factories can come from provideServiceRegistry and provideAppModule, and must exist before any
 * other method here is called. The factory method called often bears a different name from the
 * type returned, so the return type is the guide to what each method supplies.
 */
package app.di3

import android.content.Context
import app.command.LocalCommandSource
import app.command.RemoteCommandApi
import app.di.AppModule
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
import app.location.LocationDataSource
import remote.client.ServiceRegistry

/**
 * Each data source is built by one of two factories. Remote sources come from a ServiceRegistry
 * and local ones from an AppModule. Every call delegates afresh and never caches the result.
 */
class ProvidersModule {
    /**
     * Makes a new registry on each call; keep one instance and pass it around if all remote
     * sources should come from the same registry.
     */
    fun provideServiceRegistry(): ServiceRegistry = ServiceRegistry()

    /**
     * Each call creates a new AppModule around the given context.
     */
    fun provideAppModule(context: Context): AppModule = AppModule(context)

    fun provideSensorChartRemote(
        rc: ServiceRegistry
    ): SensorChartRemote {
        return rc.createSensorChartRemote()
    }


    fun provideReportsRemoteSource(
        rc: ServiceRegistry
    ): ReportsRemoteSource {
        return rc.createReportsRemoteSource()
    }


    /**
     * Built by the local factory's createFileStorage, whereas the reports remote source above
     * comes from the registry.
     */
    fun provideReportsLocalSource(lc: AppModule): ReportsLocalSource {
        return lc.createFileStorage()
    }


    fun provideNotificationService(rc: ServiceRegistry): NotificationService {
        return rc.createNotificationService()
    }

    fun provideGisRemoteDataSource(rc: ServiceRegistry): GisRemoteDataSource {
        return rc.createGisRemoteDataSource()
    }

    fun provideUnitCache(lc: AppModule): UnitCache {
        return lc.createSyncRepository()
    }

    fun provideGeoFenceRepository(rc: ServiceRegistry): GeoFenceRepository {
        return rc.createGeoFenceRepository()
    }

    fun provideGeoFenceStorage(lc: AppModule): GeoFenceStorage {
        return lc.createRouteRepository()
    }


    fun provideDriverRemote(rc: ServiceRegistry): DriverRemote {
        return rc.createDriverRemote()
    }

    fun providePointSource(rc: ServiceRegistry): PointSource {
        return rc.createPointSource()
    }

    /**
     * Returns an ExpirationRemoteSource, built by the registry's createTrackFeed.
     */
    fun provideNotificationStore(rc: ServiceRegistry): ExpirationRemoteSource {
        return rc.createTrackFeed()
    }

    /**
     * Returns the NotificationStore type from the action package, built locally by
     * createNotificationStore.
     */
    fun provideLogStore(lc: AppModule): NotificationStore {
        return lc.createNotificationStore()
    }

    /**
     * LocalComponent is only an import alias, so this takes the same AppModule type as the other
     * local providers; the result comes from createSessionStore.
     */
    fun provideFuelStore(lc: LocalComponent): SettingsSource {
        return lc.createSessionStore()
    }

    fun provideUnitsRemote(rc: ServiceRegistry): UnitsRemote {
        return rc.createUnitsRemote()
    }

    fun provideLocalCommandSource(lc: AppModule): LocalCommandSource {
        return lc.createGroupRepository()
    }

    fun provideRemoteCommandApi(rc: ServiceRegistry): RemoteCommandApi {
        return rc.createRemoteCommandApi()
    }

    fun provideHistoryApi(rc: ServiceRegistry): HistoryApi {
        return rc.createHistoryApi()
    }

    fun provideVideoFilesRemote(rc: ServiceRegistry): VideoFilesRemote {
        return rc.createVideoFilesRemote()
    }

    fun provideWhatsNewSource(lc: AppModule): WhatsNewSource {
        return lc.createPhotoStorage()
    }

    /**
     * TrackRepository is built locally by createLocationStore, while TracksApi further down comes
     * from the registry.
     */
    fun provideTrackRepository(lc: AppModule): TrackRepository {
        return lc.createLocationStore()
    }

    fun provideUserRemote(rc: ServiceRegistry): UserRemote {
        return rc.createUserRemote()
    }

    fun provideTracksApi(rc: ServiceRegistry): TracksApi {
        return rc.createTracksApi()
    }

    fun provideWialonApi(rc: ServiceRegistry): WialonApi {
        return rc.createWialonApi()
    }

    fun provideUserMessagesLocal(lc: AppModule): UserMessagesLocal {
        return lc.createTrackerRepository()
    }

    fun provideLocationDataSource(lc: AppModule): LocationDataSource {
        return lc.createPlayServicesStatus()
    }

    fun provideGisLocalDataSource(lc: AppModule): GisLocalDataSource {
        // GisLocalDataSource comes from createClock on the local factory, while
        // GisRemoteDataSource comes from the registry.
        return lc.createClock()
    }

    /**
     * Supplies the AppSettingsLocal type that AppSettingsRepository takes in its constructor,
     * built by createPreferenceStore.
     */
    fun provideAppSettingsLocal(lc: AppModule): AppSettingsLocal {
        return lc.createPreferenceStore()
    }

    fun provideMigrationLocalDataSource(lc: AppModule): MigrationLocalDataSource {
        return lc.createResourceProvider()
    }

    fun provideAppSettings(lc: AppModule): AppSettings {
        return lc.createMapRepository()
    }

    fun provideSessionService(rc: ServiceRegistry): SessionService {
        return rc.createSessionService()
    }
}
