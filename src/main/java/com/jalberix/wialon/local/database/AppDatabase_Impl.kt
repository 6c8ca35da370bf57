/*
 * Builds and checks the SQLite schema behind AppDatabase and hands out its data-access objects.
 * The fifteen tables are described in four places: the create statements, the expected column and
 * index sets used for validation, the table list given to change tracking, and the list given to
 * clearing. A table or column change therefore has to be made in all four and in the identity hash
 * together. The open delegate creates tables on a fresh file, drops FTS sync triggers before
 * migrating, compares every table with its expectation, and starts the invalidation tracker on
 * open. Each DAO is built lazily around this database instance and reused by its getter.
 */
package com.jalberix.wialon.local.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.command2.CommandDao
import app.command2.CommandDaoImpl
import app.geofence3.GeoFenceDao
import app.geofence3.GeoFenceDaoImpl
import app.db.LocalDataDao
import app.db.UnitLocalStore
import app.monitoring2.MonitoringDao
import app.monitoring2.MonitoringUpdater
import app.notification5.NotificationMessageDao
import app.notification5.NotificationRepository
import app.track.TrackDao
import app.track.TrackDaoImpl
import app.unitstate.UnitStateDaoImpl
import app.unitstate.UnitStateStore
import app.usermessages.UserMessagesDao
import app.usermessages.UserMessagesDaoImpl
import kotlin.reflect.KClass

/**
 * Concrete AppDatabase whose abstract getters are answered by the lazy fields below and whose
 * schema lifecycle is handed to the library through the open delegate, invalidation tracker and
 * converter map. The suppressions cover unchecked casts, deprecated calls and redundant
 * projections in this class.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field uses Kotlin's default lazy, which is synchronized, so the first getter call
   * from any thread builds the instance once and every later call gets that same object. Passing
   * this ties each DAO to this database for queries and change tracking.
   */
  private val _unitLocalStore: Lazy<UnitLocalStore> = lazy {
    LocalDataDao(this)
  }

  /**
   * Serves getUnitStateStore; built only when that getter is first called.
   */
  private val _unitStateStore: Lazy<UnitStateStore> = lazy {
    UnitStateDaoImpl(this)
  }

  /**
   * Backs getCommandDao only.
   */
  private val _commandDao: Lazy<CommandDao> = lazy {
    CommandDaoImpl(this)
  }

  /**
   * A second, separate CommandDaoImpl backing getCommandsDao, so the two getters return different
   * objects of the same class even though both run against the same tables.
   */
  private val _commandsDao: Lazy<CommandDao> = lazy {
    CommandDaoImpl(this)
  }

  /**
   * The NotificationRepository interface is fulfilled by NotificationMessageDao, which is built
   * with this database on first use.
   */
  private val _notificationRepository: Lazy<NotificationRepository> = lazy {
    NotificationMessageDao(this)
  }

  /**
   * Serves getGeoFenceDao; it is created the first time that getter runs and then reused.
   */
  private val _geoFenceDao: Lazy<GeoFenceDao> = lazy {
    GeoFenceDaoImpl(this)
  }

  /**
   * Serves getUserMessagesDao; it is created the first time that getter runs and then reused.
   */
  private val _userMessagesDao: Lazy<UserMessagesDao> = lazy {
    UserMessagesDaoImpl(this)
  }

  /**
   * Serves getTrackDao; it is created the first time that getter runs and then reused.
   */
  private val _trackDao: Lazy<TrackDao> = lazy {
    TrackDaoImpl(this)
  }

  /**
   * The MonitoringUpdater interface is fulfilled by MonitoringDao, built with this database on
   * first use.
   */
  private val _monitoringUpdater: Lazy<MonitoringUpdater> = lazy {
    MonitoringDao(this)
  }

  /**
   * Supplies the object the library consults while opening the database: it carries the schema
   * version and identity hashes and the callbacks that create, drop, validate and migrate the
   * tables.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 36 is what the library compares with the version stored in the file to decide
    // whether migrations must run. The first hash must match the one written into
    // room_master_table by createAllTables. The second is the legacy hash the library also accepts
    // when it checks a stored identity.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(36,
        "587a12828f89d94b7bbc036d97c19eb7", "0ef0400d70f704a39e5054f7a6ed9771") {
      // Runs on a database file that has no schema yet. Every statement uses IF NOT EXISTS, so
      // calling it again over existing tables leaves them and their rows untouched. Each unique
      // index is created right after its table because CREATE INDEX needs the table to exist.
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        // The row id autoincrements, so nothing stops the same unit_id from appearing in many
        // rows. group_id is the only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `monitoring` (`unit_id` INTEGER NOT NULL, `is_hosting` INTEGER NOT NULL, `group_id` INTEGER, `is_unit_update` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // One row per unit: id is the primary key without AUTOINCREMENT, so it is supplied by the
        // caller rather than assigned. Every other column may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `units` (`id` INTEGER NOT NULL, `uid` TEXT, `name` TEXT, `hardware` INTEGER, `firstPhoneNumber` TEXT, `secondPhoneNumber` TEXT, `iconUrl` TEXT, `changeIconCounter` INTEGER, `userAccessLevel` INTEGER, `measureSystem` INTEGER, `property` TEXT, `mileageCounter` INTEGER, `engineHoursCounter` INTEGER, `unitConnectionStatus` INTEGER, `gprsCounter` INTEGER, PRIMARY KEY(`id`))")
        // Keyed by g_id. unit_ids is a single NOT NULL text column, so a group's units are stored
        // together in one value rather than as rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`g_id` INTEGER NOT NULL, `g_name` TEXT NOT NULL, `g_icon_url` TEXT, `unit_ids` TEXT NOT NULL, PRIMARY KEY(`g_id`))")
        // Keyed by unitId, so at most one position row exists per unit; storing another position
        // for the same unit must replace or update that row. All measurement columns except flag
        // are NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `positions` (`unitId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` INTEGER NOT NULL, `course` INTEGER NOT NULL, `satellitesCount` INTEGER NOT NULL, `time` INTEGER NOT NULL, `flag` INTEGER, PRIMARY KEY(`unitId`))")
        // Keyed by unit_id, so this table also holds at most one row per unit. Apart from the key,
        // every column is nullable, so a row can exist before any trip data is known.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`unit_id` INTEGER NOT NULL, `from_t` INTEGER, `from_x` REAL, `from_y` REAL, `to_t` INTEGER, `to_x` REAL, `to_y` REAL, `state` INTEGER, `ignition` INTEGER, `max_speed` INTEGER, `curr_speed` INTEGER, `avg_speed` INTEGER, `avg_speed_with_metrics` TEXT, `distance` INTEGER, `distance_with_metrics` TEXT, `fuel_level_with_metrics` TEXT, `charge_level` TEXT, `odometer` INTEGER, `course` INTEGER, `altitude` INTEGER, `sensor_states` TEXT, PRIMARY KEY(`unit_id`))")
        // The primary key column id sits between connection_type and unit_id in the column order.
        // The order has no effect on validation, which compares columns by name.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `commands` (`name` TEXT NOT NULL, `command_type` TEXT NOT NULL, `params` TEXT NOT NULL, `access_level` INTEGER NOT NULL, `connection_type` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unit_id` INTEGER NOT NULL)")
        // The id column is only a surrogate key. The unique index created next makes the pair of
        // unitId and sensorId the real identity of a row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sensors` (`unitId` INTEGER NOT NULL, `sensorId` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `description` TEXT, `metrics` TEXT, `sensorFlags` INTEGER, `parameter` TEXT, `configuration` TEXT, `creationTime` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // Unit 7 may have sensors 1 and 2, but a second row for unit 7 sensor 1 violates this
        // index. Because both columns are NOT NULL, SQLite's rule of treating NULLs as distinct in
        // unique indexes never lets a duplicate through.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sensors_unitId_sensorId` ON `sensors` (`unitId`, `sensorId`)")
        // Works like the sensors table: an autoincrement id, with uniqueness enforced on unitId
        // and fieldId by the next statement.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `profileFields` (`unitId` INTEGER NOT NULL, `fieldId` INTEGER NOT NULL, `name` TEXT, `value` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_profileFields_unitId_fieldId` ON `profileFields` (`unitId`, `fieldId`)")
        // Every column apart from isRead and id is nullable, and there is no unique index, so
        // identical messages can be stored more than once.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `userMessages` (`userId` INTEGER, `messageId` INTEGER, `t` INTEGER, `h` TEXT, `s` TEXT, `body` TEXT, `isRead` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // The row id autoincrements, and duplicate detection is left to the five-column unique
        // index below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notificationMessages` (`userId` INTEGER NOT NULL, `unitId` INTEGER NOT NULL, `text` TEXT NOT NULL, `notificationName` TEXT NOT NULL, `time` INTEGER NOT NULL, `formattedTime` TEXT, `latitude` REAL, `longitude` REAL, `serverHash` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isRemoved` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // Two notifications collide only if time, text, notificationName, unitId and serverHash
        // are all equal. For example, two alerts with the same text for unit 5 at the same time
        // but with serverHash 10 and 11 are both kept. All five columns are NOT NULL, so NULL
        // never bypasses the check.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_notificationMessages_time_text_notificationName_unitId_serverHash` ON `notificationMessages` (`time`, `text`, `notificationName`, `unitId`, `serverHash`)")
        // The bounding values (minX to maxY) and the centre are nullable. hasDetails is a NOT NULL
        // integer, so Boolean values are stored as 0 or 1.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `geofences` (`resourceId` INTEGER NOT NULL, `geofenceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT, `description` TEXT, `type` INTEGER, `minX` REAL, `minY` REAL, `maxX` REAL, `maxY` REAL, `centerX` REAL, `centerY` REAL, `hasDetails` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // A geofenceId is unique only within its resourceId, so the same geofence number under two
        // resources is two separate rows.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_geofences_resourceId_geofenceId` ON `geofences` (`resourceId`, `geofenceId`)")
        // Shares the key pair of geofences but carries no foreign key, so nothing in the schema
        // requires a matching geofences row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `geofences_details` (`resourceId` INTEGER NOT NULL, `geofenceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` INTEGER, `area` REAL, `minVisibleZoom` INTEGER, `maxVisibleZoom` INTEGER, `perimeter` REAL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_geofences_details_resourceId_geofenceId` ON `geofences_details` (`resourceId`, `geofenceId`)")
        // geoFences is a single NOT NULL text column, so a group's members are held in one value
        // rather than in a join table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `geofences_groups` (`geoFencesGroupId` INTEGER NOT NULL, `resourceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `geoFences` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // Group ids are unique per resource, not globally.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_geofences_groups_resourceId_geoFencesGroupId` ON `geofences_groups` (`resourceId`, `geoFencesGroupId`)")
        // Holds one value per parameter name per unit, as the index after this table enforces.
        // value and time are both NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `parameters` (`unitId` INTEGER NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `time` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // Unit 3 can have parameter names a and b, but a second row for unit 3 named a violates
        // this index.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_parameters_unitId_name` ON `parameters` (`unitId`, `name`)")
        // The composite primary key (indexId, unitId) lets the same indexId repeat across units
        // but not within one unit: (0, 1) and (0, 2) can coexist, while a second (0, 1) cannot.
        // Only time is NOT NULL apart from the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tracks` (`indexId` INTEGER NOT NULL, `unitId` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `altitude` REAL, `speed` INTEGER, `course` INTEGER, `satellitesCount` INTEGER, `time` INTEGER NOT NULL, `flag` INTEGER, `address` TEXT, `parameters` TEXT, `sensors` TEXT, PRIMARY KEY(`indexId`, `unitId`))")
        // This bookkeeping table stores the identity hash the library reads back on later opens to
        // confirm that the file matches this schema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one row, so running this again overwrites
        // the hash instead of adding a row. The hash here must be the same string passed to the
        // delegate constructor above.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '587a12828f89d94b7bbc036d97c19eb7')")
      }

      // Drops every data table. Indexes go with their tables in SQLite, so none are dropped
      // separately. room_master_table is left in place; the library can then call createAllTables,
      // which overwrites its row.
      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        // IF EXISTS makes each drop harmless when the table is absent, so this method also works
        // on a partly built file.
        connection.execSQL("DROP TABLE IF EXISTS `monitoring`")
        connection.execSQL("DROP TABLE IF EXISTS `units`")
        connection.execSQL("DROP TABLE IF EXISTS `groups`")
        connection.execSQL("DROP TABLE IF EXISTS `positions`")
        connection.execSQL("DROP TABLE IF EXISTS `trips`")
        connection.execSQL("DROP TABLE IF EXISTS `commands`")
        connection.execSQL("DROP TABLE IF EXISTS `sensors`")
        connection.execSQL("DROP TABLE IF EXISTS `profileFields`")
        connection.execSQL("DROP TABLE IF EXISTS `userMessages`")
        connection.execSQL("DROP TABLE IF EXISTS `notificationMessages`")
        connection.execSQL("DROP TABLE IF EXISTS `geofences`")
        connection.execSQL("DROP TABLE IF EXISTS `geofences_details`")
        connection.execSQL("DROP TABLE IF EXISTS `geofences_groups`")
        connection.execSQL("DROP TABLE IF EXISTS `parameters`")
        connection.execSQL("DROP TABLE IF EXISTS `tracks`")
      }

      // Runs after createAllTables on a new file. It is empty here, so no seed rows are inserted.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      // Starts the invalidation tracker on the newly opened connection so that writes through the
      // DAOs notify observers of the affected tables. Without this step, observable queries would
      // not update after changes.
      public override fun onOpen(connection: SQLiteConnection): Unit {
        internalInitInvalidationTracker(connection)
      }

      // Clears FTS sync triggers before migration steps run so they cannot fire during table
      // rewrites. None of the tables above is an FTS virtual table, so this step only takes effect
      // if some migration or older schema left such triggers behind.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after migrations. Schema checking happens in onValidateSchema, not here.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Checks the live file against the schema this class expects, one table at a time in the
      // same order as createAllTables. It returns a failure at the first mismatch, so later tables
      // are not checked. Only when all fifteen match does it return success. A failure carries the
      // table and entity name plus the expected and found descriptions, which makes the
      // mismatching column, index or key visible.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Columns are keyed by name, so the order of the put calls is irrelevant. Each Column
        // records its name, declared type, NOT NULL flag, position in the primary key (0 means not
        // in the key), default value (null here, meaning none) and where the definition came from.
        val _columnsMonitoring: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The notNull argument true must match the NOT NULL in the create statement, or validation
        // fails for this table.
        _columnsMonitoring.put("unit_id", TableInfo.Column("unit_id", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMonitoring.put("is_hosting", TableInfo.Column("is_hosting", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMonitoring.put("group_id", TableInfo.Column("group_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMonitoring.put("is_unit_update", TableInfo.Column("is_unit_update", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // Position 1 marks id as the whole primary key of monitoring. AUTOINCREMENT itself is not
        // part of this comparison.
        _columnsMonitoring.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // No table in this schema declares foreign keys, so every foreign-key set stays empty. An
        // existing table that had one would fail the comparison.
        val _foreignKeysMonitoring: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Monitoring has no indexes, so the expected set is empty. An extra index on the file's
        // table would cause a mismatch.
        val _indicesMonitoring: MutableSet<TableInfo.Index> = mutableSetOf()
        // Combines name, columns, foreign keys and indexes into the single value compared against
        // the live table.
        val _infoMonitoring: TableInfo = TableInfo("monitoring", _columnsMonitoring,
            _foreignKeysMonitoring, _indicesMonitoring)
        // Reads the actual table description from the open connection. A missing table reads back
        // with no columns, so it fails the comparison instead of throwing here.
        val _existingMonitoring: TableInfo = TableInfo.read(connection, "monitoring")
        // Equality covers columns, primary-key positions, foreign keys and indexes together. One
        // differing attribute anywhere rejects the whole schema.
        if (!_infoMonitoring.equals(_existingMonitoring)) {
          // The message starts with the table name and then the entity class in parentheses, so a
          // failure points straight at the model that drifted.
          return RoomOpenDelegate.ValidationResult(false,
              "monitoring(com.jalberix.wialon.local.session.MonitoringEntity).\n Expected:\n" +
              _infoMonitoring + "\n Found:\n" + _existingMonitoring)
        }
        // Expected shape of units: the primary key is id and the other fourteen columns are all
        // nullable, matching the create statement.
        val _columnsUnits: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 with notNull true matches "id INTEGER NOT NULL ... PRIMARY KEY(id)" in the
        // create statement.
        _columnsUnits.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("uid", TableInfo.Column("uid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("hardware", TableInfo.Column("hardware", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("firstPhoneNumber", TableInfo.Column("firstPhoneNumber", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("secondPhoneNumber", TableInfo.Column("secondPhoneNumber", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("changeIconCounter", TableInfo.Column("changeIconCounter", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("userAccessLevel", TableInfo.Column("userAccessLevel", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("measureSystem", TableInfo.Column("measureSystem", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("property", TableInfo.Column("property", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("mileageCounter", TableInfo.Column("mileageCounter", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("engineHoursCounter", TableInfo.Column("engineHoursCounter", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("unitConnectionStatus", TableInfo.Column("unitConnectionStatus",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUnits.put("gprsCounter", TableInfo.Column("gprsCounter", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Units declares no indexes beyond its primary key, so this set stays empty.
        val _foreignKeysUnits: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUnits: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUnits: TableInfo = TableInfo("units", _columnsUnits, _foreignKeysUnits,
            _indicesUnits)
        val _existingUnits: TableInfo = TableInfo.read(connection, "units")
        if (!_infoUnits.equals(_existingUnits)) {
          return RoomOpenDelegate.ValidationResult(false,
              "units(com.jalberix.wialon.local.item.UnitEntity).\n Expected:\n" + _infoUnits +
              "\n Found:\n" + _existingUnits)
        }
        // Expected shape of groups. Its key column is g_id, not id, and g_name and unit_ids are
        // NOT NULL.
        val _columnsGroups: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGroups.put("g_id", TableInfo.Column("g_id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("g_name", TableInfo.Column("g_name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("g_icon_url", TableInfo.Column("g_icon_url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("unit_ids", TableInfo.Column("unit_ids", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroups: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGroups: TableInfo = TableInfo("groups", _columnsGroups, _foreignKeysGroups,
            _indicesGroups)
        val _existingGroups: TableInfo = TableInfo.read(connection, "groups")
        if (!_infoGroups.equals(_existingGroups)) {
          return RoomOpenDelegate.ValidationResult(false,
              "groups(com.jalberix.wialon.local.item.GroupEntity).\n Expected:\n" + _infoGroups +
              "\n Found:\n" + _existingGroups)
        }
        // Expected shape of positions, keyed on unitId, with every measurement except flag NOT
        // NULL.
        val _columnsPositions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPositions.put("unitId", TableInfo.Column("unitId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("altitude", TableInfo.Column("altitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("speed", TableInfo.Column("speed", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("course", TableInfo.Column("course", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("satellitesCount", TableInfo.Column("satellitesCount", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("time", TableInfo.Column("time", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPositions.put("flag", TableInfo.Column("flag", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPositions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPositions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPositions: TableInfo = TableInfo("positions", _columnsPositions,
            _foreignKeysPositions, _indicesPositions)
        val _existingPositions: TableInfo = TableInfo.read(connection, "positions")
        if (!_infoPositions.equals(_existingPositions)) {
          return RoomOpenDelegate.ValidationResult(false,
              "positions(com.jalberix.wialon.local.item.PositionEntity).\n Expected:\n" +
              _infoPositions + "\n Found:\n" + _existingPositions)
        }
        // Expected shape of trips. The twenty nullable columns after unit_id must keep the
        // INTEGER, REAL or TEXT types used in the create statement.
        val _columnsTrips: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTrips.put("unit_id", TableInfo.Column("unit_id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("from_t", TableInfo.Column("from_t", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("from_x", TableInfo.Column("from_x", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("from_y", TableInfo.Column("from_y", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("to_t", TableInfo.Column("to_t", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("to_x", TableInfo.Column("to_x", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("to_y", TableInfo.Column("to_y", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("state", TableInfo.Column("state", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("ignition", TableInfo.Column("ignition", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("max_speed", TableInfo.Column("max_speed", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("curr_speed", TableInfo.Column("curr_speed", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("avg_speed", TableInfo.Column("avg_speed", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("avg_speed_with_metrics", TableInfo.Column("avg_speed_with_metrics",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("distance", TableInfo.Column("distance", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("distance_with_metrics", TableInfo.Column("distance_with_metrics", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("fuel_level_with_metrics", TableInfo.Column("fuel_level_with_metrics",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("charge_level", TableInfo.Column("charge_level", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("odometer", TableInfo.Column("odometer", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("course", TableInfo.Column("course", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("altitude", TableInfo.Column("altitude", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("sensor_states", TableInfo.Column("sensor_states", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrips: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTrips: TableInfo = TableInfo("trips", _columnsTrips, _foreignKeysTrips,
            _indicesTrips)
        val _existingTrips: TableInfo = TableInfo.read(connection, "trips")
        if (!_infoTrips.equals(_existingTrips)) {
          return RoomOpenDelegate.ValidationResult(false,
              "trips(com.jalberix.wialon.local.unitstate.UnitStateEntity).\n Expected:\n" +
              _infoTrips + "\n Found:\n" + _existingTrips)
        }
        // Expected shape of commands. unit_id is NOT NULL but not part of the key; the key is only
        // id.
        val _columnsCommands: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCommands.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCommands.put("command_type", TableInfo.Column("command_type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCommands.put("params", TableInfo.Column("params", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCommands.put("access_level", TableInfo.Column("access_level", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommands.put("connection_type", TableInfo.Column("connection_type", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommands.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCommands.put("unit_id", TableInfo.Column("unit_id", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCommands: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCommands: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCommands: TableInfo = TableInfo("commands", _columnsCommands, _foreignKeysCommands,
            _indicesCommands)
        val _existingCommands: TableInfo = TableInfo.read(connection, "commands")
        if (!_infoCommands.equals(_existingCommands)) {
          return RoomOpenDelegate.ValidationResult(false,
              "commands(com.jalberix.wialon.local.command.CommandEntity).\n Expected:\n" +
              _infoCommands + "\n Found:\n" + _existingCommands)
        }
        // Expected shape of sensors, including the unique index on unitId and sensorId.
        val _columnsSensors: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSensors.put("unitId", TableInfo.Column("unitId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("sensorId", TableInfo.Column("sensorId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("type", TableInfo.Column("type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("metrics", TableInfo.Column("metrics", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("sensorFlags", TableInfo.Column("sensorFlags", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("parameter", TableInfo.Column("parameter", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("configuration", TableInfo.Column("configuration", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("creationTime", TableInfo.Column("creationTime", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSensors.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSensors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSensors: MutableSet<TableInfo.Index> = mutableSetOf()
        // An expected index records its name, the unique flag, the column order and the sort order
        // of each column. Renaming the index or swapping the column order in the create statement
        // would fail validation here.
        _indicesSensors.add(TableInfo.Index("index_sensors_unitId_sensorId", true, listOf("unitId",
            "sensorId"), listOf("ASC", "ASC")))
        val _infoSensors: TableInfo = TableInfo("sensors", _columnsSensors, _foreignKeysSensors,
            _indicesSensors)
        val _existingSensors: TableInfo = TableInfo.read(connection, "sensors")
        if (!_infoSensors.equals(_existingSensors)) {
          return RoomOpenDelegate.ValidationResult(false,
              "sensors(com.jalberix.wialon.local.sensor.SensorEntity).\n Expected:\n" + _infoSensors +
              "\n Found:\n" + _existingSensors)
        }
        // Expected shape of profileFields, checked the same way as sensors.
        val _columnsProfileFields: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProfileFields.put("unitId", TableInfo.Column("unitId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfileFields.put("fieldId", TableInfo.Column("fieldId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfileFields.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfileFields.put("value", TableInfo.Column("value", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfileFields.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProfileFields: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProfileFields: MutableSet<TableInfo.Index> = mutableSetOf()
        // Must match index_profileFields_unitId_fieldId exactly in name, uniqueness and column
        // order.
        _indicesProfileFields.add(TableInfo.Index("index_profileFields_unitId_fieldId", true,
            listOf("unitId", "fieldId"), listOf("ASC", "ASC")))
        val _infoProfileFields: TableInfo = TableInfo("profileFields", _columnsProfileFields,
            _foreignKeysProfileFields, _indicesProfileFields)
        val _existingProfileFields: TableInfo = TableInfo.read(connection, "profileFields")
        if (!_infoProfileFields.equals(_existingProfileFields)) {
          return RoomOpenDelegate.ValidationResult(false,
              "profileFields(com.jalberix.wialon.local.sensor.ProfileFieldEntity).\n Expected:\n" +
              _infoProfileFields + "\n Found:\n" + _existingProfileFields)
        }
        // Expected shape of userMessages. Single-letter columns such as t, h and s are compared
        // only by name and type, like the others.
        val _columnsUserMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserMessages.put("userId", TableInfo.Column("userId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMessages.put("messageId", TableInfo.Column("messageId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMessages.put("t", TableInfo.Column("t", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMessages.put("h", TableInfo.Column("h", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMessages.put("s", TableInfo.Column("s", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMessages.put("body", TableInfo.Column("body", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMessages.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserMessages: TableInfo = TableInfo("userMessages", _columnsUserMessages,
            _foreignKeysUserMessages, _indicesUserMessages)
        val _existingUserMessages: TableInfo = TableInfo.read(connection, "userMessages")
        if (!_infoUserMessages.equals(_existingUserMessages)) {
          return RoomOpenDelegate.ValidationResult(false,
              "userMessages(com.jalberix.wialon.local.usermessages.UserMessagesEntity).\n Expected:\n" +
              _infoUserMessages + "\n Found:\n" + _existingUserMessages)
        }
        // Expected shape of notificationMessages. Five NOT NULL columns here also form the unique
        // index below, so relaxing any of them to nullable changes both the column and the index
        // match.
        val _columnsNotificationMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotificationMessages.put("userId", TableInfo.Column("userId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("unitId", TableInfo.Column("unitId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("notificationName", TableInfo.Column("notificationName",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("time", TableInfo.Column("time", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("formattedTime", TableInfo.Column("formattedTime", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("latitude", TableInfo.Column("latitude", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("longitude", TableInfo.Column("longitude", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("serverHash", TableInfo.Column("serverHash", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("isRemoved", TableInfo.Column("isRemoved", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        // The column list must keep the order time, text, notificationName, unitId, serverHash
        // used in the create statement. Each column sorts ascending.
        _indicesNotificationMessages.add(TableInfo.Index("index_notificationMessages_time_text_notificationName_unitId_serverHash",
            true, listOf("time", "text", "notificationName", "unitId", "serverHash"),
            listOf("ASC", "ASC", "ASC", "ASC", "ASC")))
        val _infoNotificationMessages: TableInfo = TableInfo("notificationMessages",
            _columnsNotificationMessages, _foreignKeysNotificationMessages,
            _indicesNotificationMessages)
        val _existingNotificationMessages: TableInfo = TableInfo.read(connection,
            "notificationMessages")
        if (!_infoNotificationMessages.equals(_existingNotificationMessages)) {
          return RoomOpenDelegate.ValidationResult(false,
              "notificationMessages(com.jalberix.wialon.local.notifications.NotificationMessageEntity).\n Expected:\n" +
              _infoNotificationMessages + "\n Found:\n" + _existingNotificationMessages)
        }
        // Expected shape of geofences. name and hasDetails are the only NOT NULL columns besides
        // the key pair and id.
        val _columnsGeofences: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGeofences.put("resourceId", TableInfo.Column("resourceId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("geofenceId", TableInfo.Column("geofenceId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("type", TableInfo.Column("type", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("minX", TableInfo.Column("minX", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("minY", TableInfo.Column("minY", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("maxX", TableInfo.Column("maxX", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("maxY", TableInfo.Column("maxY", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("centerX", TableInfo.Column("centerX", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("centerY", TableInfo.Column("centerY", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("hasDetails", TableInfo.Column("hasDetails", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofences.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGeofences: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGeofences: MutableSet<TableInfo.Index> = mutableSetOf()
        // Expected uniqueness on resourceId and geofenceId, in that order.
        _indicesGeofences.add(TableInfo.Index("index_geofences_resourceId_geofenceId", true,
            listOf("resourceId", "geofenceId"), listOf("ASC", "ASC")))
        val _infoGeofences: TableInfo = TableInfo("geofences", _columnsGeofences,
            _foreignKeysGeofences, _indicesGeofences)
        val _existingGeofences: TableInfo = TableInfo.read(connection, "geofences")
        if (!_infoGeofences.equals(_existingGeofences)) {
          return RoomOpenDelegate.ValidationResult(false,
              "geofences(com.jalberix.wialon.local.database.geofences.GeoFenceEntity).\n Expected:\n" +
              _infoGeofences + "\n Found:\n" + _existingGeofences)
        }
        // Expected shape of geofences_details, with the same key-pair index pattern as geofences.
        val _columnsGeofencesDetails: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGeofencesDetails.put("resourceId", TableInfo.Column("resourceId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesDetails.put("geofenceId", TableInfo.Column("geofenceId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesDetails.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesDetails.put("color", TableInfo.Column("color", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesDetails.put("area", TableInfo.Column("area", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesDetails.put("minVisibleZoom", TableInfo.Column("minVisibleZoom", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesDetails.put("maxVisibleZoom", TableInfo.Column("maxVisibleZoom", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesDetails.put("perimeter", TableInfo.Column("perimeter", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesDetails.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGeofencesDetails: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGeofencesDetails: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGeofencesDetails.add(TableInfo.Index("index_geofences_details_resourceId_geofenceId",
            true, listOf("resourceId", "geofenceId"), listOf("ASC", "ASC")))
        val _infoGeofencesDetails: TableInfo = TableInfo("geofences_details",
            _columnsGeofencesDetails, _foreignKeysGeofencesDetails, _indicesGeofencesDetails)
        val _existingGeofencesDetails: TableInfo = TableInfo.read(connection, "geofences_details")
        if (!_infoGeofencesDetails.equals(_existingGeofencesDetails)) {
          return RoomOpenDelegate.ValidationResult(false,
              "geofences_details(com.jalberix.wialon.local.database.geofences.GeoFenceDetailsEntity).\n Expected:\n" +
              _infoGeofencesDetails + "\n Found:\n" + _existingGeofencesDetails)
        }
        // Expected shape of geofences_groups. The index lists resourceId before geoFencesGroupId,
        // which is the reverse of the column order in the table.
        val _columnsGeofencesGroups: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGeofencesGroups.put("geoFencesGroupId", TableInfo.Column("geoFencesGroupId",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesGroups.put("resourceId", TableInfo.Column("resourceId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesGroups.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesGroups.put("description", TableInfo.Column("description", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesGroups.put("geoFences", TableInfo.Column("geoFences", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGeofencesGroups.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGeofencesGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGeofencesGroups: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGeofencesGroups.add(TableInfo.Index("index_geofences_groups_resourceId_geoFencesGroupId",
            true, listOf("resourceId", "geoFencesGroupId"), listOf("ASC", "ASC")))
        val _infoGeofencesGroups: TableInfo = TableInfo("geofences_groups",
            _columnsGeofencesGroups, _foreignKeysGeofencesGroups, _indicesGeofencesGroups)
        val _existingGeofencesGroups: TableInfo = TableInfo.read(connection, "geofences_groups")
        if (!_infoGeofencesGroups.equals(_existingGeofencesGroups)) {
          return RoomOpenDelegate.ValidationResult(false,
              "geofences_groups(com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity).\n Expected:\n" +
              _infoGeofencesGroups + "\n Found:\n" + _existingGeofencesGroups)
        }
        // Expected shape of parameters, where every column is NOT NULL.
        val _columnsParameters: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsParameters.put("unitId", TableInfo.Column("unitId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParameters.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParameters.put("value", TableInfo.Column("value", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParameters.put("time", TableInfo.Column("time", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParameters.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysParameters: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesParameters: MutableSet<TableInfo.Index> = mutableSetOf()
        // Enforces one row per unit and parameter name, matching index_parameters_unitId_name.
        _indicesParameters.add(TableInfo.Index("index_parameters_unitId_name", true, listOf("unitId",
            "name"), listOf("ASC", "ASC")))
        val _infoParameters: TableInfo = TableInfo("parameters", _columnsParameters,
            _foreignKeysParameters, _indicesParameters)
        val _existingParameters: TableInfo = TableInfo.read(connection, "parameters")
        if (!_infoParameters.equals(_existingParameters)) {
          return RoomOpenDelegate.ValidationResult(false,
              "parameters(com.jalberix.wialon.local.parameters.ParameterEntity).\n Expected:\n" +
              _infoParameters + "\n Found:\n" + _existingParameters)
        }
        // Expected shape of tracks, the only table here with a two-column primary key.
        val _columnsTracks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 puts indexId first in the composite key.
        _columnsTracks.put("indexId", TableInfo.Column("indexId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Position 2 makes unitId the second key column, matching PRIMARY KEY(indexId, unitId).
        // Swapping the positions would fail validation.
        _columnsTracks.put("unitId", TableInfo.Column("unitId", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("altitude", TableInfo.Column("altitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("speed", TableInfo.Column("speed", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("course", TableInfo.Column("course", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("satellitesCount", TableInfo.Column("satellitesCount", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("time", TableInfo.Column("time", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("flag", TableInfo.Column("flag", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("address", TableInfo.Column("address", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("parameters", TableInfo.Column("parameters", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracks.put("sensors", TableInfo.Column("sensors", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTracks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTracks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTracks: TableInfo = TableInfo("tracks", _columnsTracks, _foreignKeysTracks,
            _indicesTracks)
        val _existingTracks: TableInfo = TableInfo.read(connection, "tracks")
        if (!_infoTracks.equals(_existingTracks)) {
          return RoomOpenDelegate.ValidationResult(false,
              "tracks(com.jalberix.wialon.local.tracks.TrackPointEntity).\n Expected:\n" +
              _infoTracks + "\n Found:\n" + _existingTracks)
        }
        // Reached only after all fifteen tables have matched; the null message means there is
        // nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Tells the tracker which tables to watch so that writes can be mapped to observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because there are no FTS tables, so no shadow table needs mapping to its content
    // table.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Empty because the schema defines no views.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The fifteen names must be spelled exactly as in the create statements. A table left out here
    // would change without notifying any observer.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "monitoring", "units", "groups",
        "positions", "trips", "commands", "sensors", "profileFields", "userMessages",
        "notificationMessages", "geofences", "geofences_details", "geofences_groups", "parameters",
        "tracks")
  }

  /**
   * Deletes the rows of every listed table while keeping the tables, indexes and
   * room_master_table.
   */
  public override fun clearAllTables(): Unit {
    // False tells the library the schema has no foreign keys, which matches the empty foreign-key
    // sets above, so no constraint handling is needed while deleting. The list repeats the
    // tracker's list and must stay in step with it.
    super.performClear(false, "monitoring", "units", "groups", "positions", "trips", "commands",
        "sensors", "profileFields", "userMessages", "notificationMessages", "geofences",
        "geofences_details", "geofences_groups", "parameters", "tracks")
  }

  /**
   * Maps each DAO type to the converter classes its implementation declares, so the library can
   * check that the converters needed by those DAOs were supplied. UnitStateStore, CommandDao and
   * the rest are keyed by interface, while the lists come from the concrete classes built in the
   * lazy fields.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The key is the interface type returned by getUnitLocalStore, while the list comes from
    // LocalDataDao, the class that implements it.
    _typeConvertersMap.put(UnitLocalStore::class, LocalDataDao.getRequiredConverters())
    _typeConvertersMap.put(UnitStateStore::class, UnitStateDaoImpl.getRequiredConverters())
    // Only one entry exists for CommandDao, although two getters return it, because both instances
    // are the same class.
    _typeConvertersMap.put(CommandDao::class, CommandDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(NotificationRepository::class, NotificationMessageDao.getRequiredConverters())
    _typeConvertersMap.put(GeoFenceDao::class, GeoFenceDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(UserMessagesDao::class, UserMessagesDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(TrackDao::class, TrackDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(MonitoringUpdater::class, MonitoringDao.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no automatic migration needs a spec object.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Produces no automatic migrations, so an upgrade to version 36 gets no steps from this class.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the instance held by _commandDao. It is a different object from the one getCommandsDao
   * returns.
   */
  public override fun getCommandDao(): CommandDao = _commandDao.value

  /**
   * First call builds TrackDaoImpl; later calls return that same instance.
   */
  public override fun getTrackDao(): TrackDao = _trackDao.value

  /**
   * First call builds UnitStateDaoImpl; later calls return that same instance.
   */
  public override fun getUnitStateStore(): UnitStateStore = _unitStateStore.value

  /**
   * First call builds LocalDataDao; later calls return that same instance.
   */
  public override fun getUnitLocalStore(): UnitLocalStore = _unitLocalStore.value

  /**
   * First call builds UserMessagesDaoImpl; later calls return that same instance.
   */
  public override fun getUserMessagesDao(): UserMessagesDao = _userMessagesDao.value

  /**
   * First call builds MonitoringDao; later calls return that same instance.
   */
  public override fun getMonitoringUpdater(): MonitoringUpdater = _monitoringUpdater.value

  /**
   * Returns the instance held by _commandsDao, not the one behind getCommandDao.
   */
  public override fun getCommandsDao(): CommandDao = _commandsDao.value

  /**
   * First call builds GeoFenceDaoImpl; later calls return that same instance.
   */
  public override fun getGeoFenceDao(): GeoFenceDao = _geoFenceDao.value

  /**
   * First call builds NotificationMessageDao; later calls return that same instance.
   */
  public override fun getNotificationRepository(): NotificationRepository =
      _notificationRepository.value
}
