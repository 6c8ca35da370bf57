/*
 * Declares the Room database: fifteen entity tables at schema version 36, the type converters for
 * non-primitive fields, the abstract accessors Room implements, and one migration per version step
 * from 26 to 36. The migrations are private and reachable only through the companion getters. An
 * existing file at version 26 or later upgrades only when every step up to 36 is registered with
 * the builder. After migrating, Room checks the resulting tables against the entity definitions,
 * so each step's SQL must match those entities column for column.
 */
package com.jalberix.wialon.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.database.converter.LongDoubleMapConverter
import com.jalberix.wialon.local.database.converter.LongListConverter
import com.jalberix.wialon.local.database.converter.LongStringPairMapConverter
import com.jalberix.wialon.local.database.converter.SensorStateListConverter
import com.jalberix.wialon.local.database.converter.StringMapConverter
import com.jalberix.wialon.local.database.converter.UnitPropertyDataConverter
import com.jalberix.wialon.local.database.geofences.GeoFenceDetailsEntity
import com.jalberix.wialon.local.database.geofences.GeoFenceEntity
import com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.notifications.NotificationMessageEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.session.MonitoringEntity
import com.jalberix.wialon.local.unitstate.UnitStateEntity
import com.jalberix.wialon.local.usermessages.UserMessagesEntity
import app.track.TrackPointEntity
import app.command2.CommandDao
import app.geofence3.GeoFenceDao
import app.db.UnitLocalStore
import app.monitoring2.MonitoringUpdater
import app.notification5.NotificationRepository
import app.track.TrackDao
import app.unitstate.UnitStateStore
import app.usermessages.UserMessagesDao

/**
 * Raising version without a migration path from an installed version stops Room from opening that
 * file unless destructive fallback is allowed. With exportSchema false, no schema JSON is written
 * to compare migrations against.
 */
@Database(
    entities = [UnitEntity::class,
               PositionEntity::class,
               CommandEntity::class,
               NotificationMessageEntity::class,
               MonitoringEntity::class,
               GeoFenceEntity::class,
               GeoFenceDetailsEntity::class,
               GeoFencesGroupEntity::class,
               SensorEntity::class,
               UnitStateEntity::class,
               TrackPointEntity::class,
               ParameterEntity::class,
               GroupEntity::class,
               ProfileFieldEntity::class,
               UserMessagesEntity::class
    ], version = 36, exportSchema = false
)
/**
 * These converters apply to every entity and accessor of this database. They let list, map and
 * custom-typed fields be stored as values SQLite can hold.
 */
@TypeConverters(LongListConverter::class, UnitPropertyDataConverter::class, SensorStateListConverter::class,
    LongDoubleMapConverter::class, StringMapConverter::class, LongStringPairMapConverter::class)
/**
 * Room generates the concrete subclass and the bodies of the abstract getters below.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Under Room's rules, every return type here must be a Room DAO. Both getCommandDao and
     * getCommandsDao return CommandDao.
     */
    abstract fun getCommandDao() : CommandDao
    abstract fun getGeoFenceDao() : GeoFenceDao
    abstract fun getUnitLocalStore() : UnitLocalStore
    abstract fun getMonitoringUpdater() : MonitoringUpdater
    abstract fun getNotificationRepository(): NotificationRepository
    abstract fun getTrackDao(): TrackDao
    abstract fun getUnitStateStore(): UnitStateStore
    abstract fun getUserMessagesDao(): UserMessagesDao
    abstract fun getCommandsDao(): CommandDao

    companion object {

        /**
         * Adds nullable columns, so existing rows read NULL in them. Creates the geofence tables
         * with unique indexes named in Room's index_<table>_<columns> form, which its schema check
         * looks for.
         */
        private val MIGRATION_26_27: Migration = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE units ADD COLUMN gprsCounter INTEGER")
                database.execSQL("ALTER TABLE units ADD COLUMN unitConnectionStatus INTEGER")
                database.execSQL("ALTER TABLE positions ADD COLUMN flag INTEGER")
                database.execSQL("ALTER TABLE commands ADD COLUMN connection_type TEXT")
                // Column types and NOT NULL flags must match GeoFenceEntity exactly. The unique
                // index allows only one row per (resourceId, geofenceId) pair.
                database.execSQL("CREATE TABLE geofences (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geofenceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT, `description` TEXT, `type` INTEGER, `minX` REAL, `minY` REAL, `maxX` REAL, `maxY` REAL, `centerX` REAL, `centerY` REAL, `hasDetails` INTEGER NOT NULL)")
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_resourceId_geofenceId` ON `geofences` (`resourceId`, `geofenceId`)")
                database.execSQL("CREATE TABLE `geofences_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geofenceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` INTEGER, `area` REAL, `minVisibleZoom` INTEGER, `maxVisibleZoom` INTEGER, `perimeter` REAL)")
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_details_resourceId_geofenceId` ON `geofences_details` (`resourceId`, `geofenceId`)")
            }
        }

        private val MIGRATION_27_28: Migration = object : Migration(27, 28) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE notificationMessages ADD COLUMN isRemoved INTEGER")
                // ADD COLUMN leaves existing rows NULL, so this backfills them with 0 right after
                // the column is created.
                database.execSQL("UPDATE notificationMessages SET isRemoved = 0")
            }
        }

        private val MIGRATION_28_29: Migration = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Declaring DEFAULT 0 with NOT NULL makes SQLite give existing rows 0, so no
                // backfill UPDATE is needed. SQLite rejects ADD COLUMN with NOT NULL and no
                // default.
                database.execSQL("ALTER TABLE monitoring ADD COLUMN is_unit_update INTEGER DEFAULT 0 NOT NULL")
            }
        }

        private val MIGRATION_29_30: Migration = object : Migration(29, 30) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The unique index permits one row per field per unit. Inserting a duplicate
                // (unitId, fieldId) pair fails unless the insert specifies a conflict strategy.
                database.execSQL("CREATE TABLE `profileFields` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unitId` INTEGER NOT NULL, `fieldId` INTEGER NOT NULL, `name` TEXT, `value` TEXT)")
                database.execSQL("CREATE UNIQUE INDEX `index_profileFields_unitId_fieldId` ON `profileFields` (`unitId`, `fieldId`)")
            }
        }

        private val MIGRATION_30_31: Migration = object : Migration(30, 31) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // One group row per (resourceId, geoFencesGroupId) pair. The geoFences column is
                // required, so every group row must carry a value for it.
                database.execSQL("CREATE TABLE geofences_groups (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geoFencesGroupId` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `geoFences` TEXT NOT NULL)")
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_groups_resourceId_geoFencesGroupId` ON `geofences_groups` (`resourceId`, `geoFencesGroupId`)")
            }
        }

        private val MIGRATION_31_32: Migration = object : Migration(31, 32) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing trips rows get NULL in the new column.
                database.execSQL("ALTER TABLE trips ADD COLUMN fuel_level_with_metrics TEXT")
            }
        }

        private val MIGRATION_32_33: Migration = object : Migration(32, 33) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS leaves an already present parameters table or index untouched
                // instead of failing the step. The unique index keeps one value per parameter name
                // per unit.
                database.execSQL("CREATE TABLE IF NOT EXISTS parameters (`unitId` INTEGER NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `time` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_parameters_unitId_name` ON `parameters` (`unitId`, `name`)")
            }
        }

        private val MIGRATION_33_34: Migration = object : Migration(33, 34) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both new columns are nullable, so rows written before this step read NULL in
                // them.
                database.execSQL("ALTER TABLE sensors ADD COLUMN creationTime INTEGER")
                database.execSQL("ALTER TABLE trips ADD COLUMN sensor_states TEXT")
            }
        }

        private val MIGRATION_34_35: Migration = object : Migration(34, 35) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The composite primary key lets the same indexId repeat across units but not
                // within one unit. The tracks table has no autoincrement id.
                database.execSQL("CREATE TABLE IF NOT EXISTS tracks (`indexId` INTEGER NOT NULL, `unitId` INTEGER NOT NULL, `time` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `altitude` REAL, `speed` INTEGER, `course` INTEGER, `satellitesCount` INTEGER, `flag` INTEGER, `parameters` TEXT, `sensors` TEXT, `address` TEXT, PRIMARY KEY(`indexId`, `unitId`))")
            }
        }

        private val MIGRATION_35_36: Migration = object : Migration(35, 36) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing trips rows start with a NULL charge_level.
                database.execSQL("ALTER TABLE trips ADD COLUMN charge_level TEXT")
            }
        }

        /**
         * Each getter returns one step. Opening a version-26 file needs all ten chained,
         * 26→27→…→36, and a missing link leaves Room with no path to version 36.
         */
        fun getMigration26To27(): Migration {
            return MIGRATION_26_27
        }

        fun getMigration27To28(): Migration {
            return MIGRATION_27_28
        }

        fun getMigration28To29(): Migration {
            return MIGRATION_28_29
        }

        fun getMigration29To30(): Migration {
            return MIGRATION_29_30
        }

        fun getMigration30To31(): Migration {
            return MIGRATION_30_31
        }

        fun getMigration31To32(): Migration {
            return MIGRATION_31_32
        }

        fun getMigration32To33(): Migration {
            return MIGRATION_32_33
        }

        fun getMigration33To34(): Migration {
            return MIGRATION_33_34
        }

        fun getMigration34To35(): Migration {
            return MIGRATION_34_35
        }

        fun getMigration35To36(): Migration {
            return MIGRATION_35_36
        }
    }
}
