/*
 * Sets up the app's local storage and hands out the repositories built on it. Constructing the
 * module opens one Room database file, "wialon.db", and one SessionPreferences instance. Both are
 * kept for the module's lifetime and shared by the factory methods. Most create calls return a
 * fresh repository that wraps DAOs from that single database, so separately created repositories
 * still read and write the same tables. Other factories build on the context or the shared
 * preferences instead. Because the database is built eagerly, it exists before any factory method
 * is called.
 */
package app.di

import android.content.Context
import androidx.room.Room
import app.address2.AddressLookupCache
import app.command.LocalCommandSource
import app.command2.CommandRepository
import app.db.UnitRepository
import app.expiration2.SettingsSource
import app.gis.GisLocalDataSource
import app.geofence.cache.GeoFenceCacheImpl
import app.geofence2.GeoFenceStorage
import app.migration.MigrationLocalDataSource
import app.monitoring.AppSettings
import app.monitoring2.LocalDataRepository
import app.notification4.PreferenceNotificationStore
import app.notification5.NotificationRepository2
import app.reports.storage.ReportFileStorage
import app.reports2.ReportsLocalSource
import app.settings.PreferencesSettings
import app.settings3.AppSettingsLocal
import app.sync2.UnitCache
import app.track.TrackRepositoryImpl
import app.tracks3.TrackRepository
import app.usermessages.UserMessagesRepositoryImpl
import app.usermessages2.UserMessagesLocal
import app.whatsnew.WhatsNewItemsProvider
import app.whatsnew3.WhatsNewSource
import action.NotificationStore
import com.google.android.gms.common.GoogleApiAvailability
import com.jalberix.wialon.local.database.AppDatabase
import com.jalberix.wialon.local.preferences.SessionPreferences
import com.jalberix.wialon.local.preferences.SharedAppPreferences
import app.location.LocationDataSource
import location.FusedLocationSource
import location.NullLocationSource

public class AppModule(private val context: Context) {
    /**
     * Room runs the listed migrations one after another, covering each single step from schema 26
     * through 36. Any later schema version needs its migration appended to this chain.
     */
    private val database: AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "wialon.db")
            .addMigrations(AppDatabase.getMigration26To27(), AppDatabase.getMigration27To28(), AppDatabase.getMigration28To29(), AppDatabase.getMigration29To30(), AppDatabase.getMigration30To31(), AppDatabase.getMigration31To32(), AppDatabase.getMigration32To33(), AppDatabase.getMigration33To34(), AppDatabase.getMigration34To35(), AppDatabase.getMigration35To36())
            .build()

    /**
     * This one instance is shared by the map repository, the session store and the command
     * repository, so a value written through one of them is seen by the others.
     */
    private val preferences = SessionPreferences(context)

    fun createRouteRepository(): GeoFenceStorage = GeoFenceCacheImpl(database.getGeoFenceDao())

    fun createMapRepository(): app.monitoring.AppSettings = LocalDataRepository(preferences, database.getMonitoringUpdater())

    fun createLocationStore(): app.tracks3.TrackRepository = TrackRepositoryImpl(database.getTrackDao())

    fun createNotificationStore(): NotificationStore =
        NotificationRepository2(database.getNotificationRepository())

    fun createFileStorage(): app.reports2.ReportsLocalSource = ReportFileStorage(context)

    fun createPhotoStorage(): WhatsNewSource = WhatsNewItemsProvider(context)

    fun createTrackerRepository(): app.usermessages2.UserMessagesLocal =
        UserMessagesRepositoryImpl(database.getUserMessagesDao())

    /**
     * The check runs on every call, so the source can differ between calls: a fused source when
     * Play services report success, otherwise the null source.
     */
    fun createPlayServicesStatus(): LocationDataSource {
        // 0 means Google Play services are available
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            return FusedLocationSource(context)
        }
        return NullLocationSource(context)
    }

    fun createSessionStore(): SettingsSource = PreferencesSettings(preferences)

    /**
     * This builds its own preferences object from the context rather than reusing the shared
     * session preferences.
     */
    fun createPreferenceStore(): AppSettingsLocal = SharedAppPreferences(context)

    /**
     * Each call makes a new instance with no shared dependency, so callers holding different
     * instances do not share whatever it keeps.
     */
    fun createClock(): GisLocalDataSource = AddressLookupCache()

    /**
     * Shares the command DAO with the sync repository, so writes through either are seen by
     * both.
     */
    fun createGroupRepository(): LocalCommandSource = CommandRepository(preferences, database.getCommandDao())

    /**
     * Uses the same command and monitoring DAOs as the command and map repositories.
     */
    fun createSyncRepository(): UnitCache = UnitRepository(database.getUnitLocalStore(), database.getUnitStateStore(), database.getCommandDao(), database.getMonitoringUpdater())

    fun createResourceProvider(): MigrationLocalDataSource = PreferenceNotificationStore(context)

}
