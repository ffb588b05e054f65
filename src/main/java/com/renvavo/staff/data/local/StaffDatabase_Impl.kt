/*
 * Defines the Room database for a single table, `pending_locations`, which holds captured location
 * rows keyed by `locationId`. `createOpenDelegate` gives Room the SQL to create and drop that
 * table, plus a schema check that compares the live table with the expected column set. The
 * invalidation tracker and `clearAllTables` cover only that same table. The DAO is created once,
 * on first use, and then shared through `pendingLocations()`.
 */
package com.renvavo.staff.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class StaffDatabase_Impl : StaffDatabase() {
  /**
   * Kotlin's default `lazy` is synchronized, so concurrent first calls to `pendingLocations()`
   * still build only one `PendingLocationDao_Impl`, bound to this database.
   */
  private val _pendingLocationDao: Lazy<PendingLocationDao> = lazy {
    PendingLocationDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // The delegate gets version 1 and two hash strings. The first string is the same value written
    // into `room_master_table` by `createAllTables`, so a fresh database records the identity this
    // delegate expects.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "7d0e3e800f68fe4cb324b0f56025d658", "f1d081d529173750423973f9cb771c11") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // `locationId` is the sole primary key. Accuracy, altitude, speed, bearing, `batteryLevel`
        // and `networkType` are nullable, while `isMock` and `capturedAt` are `INTEGER NOT NULL`.
        // This must stay in step with the column map in `onValidateSchema`, or validation fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_locations` (`locationId` TEXT NOT NULL, `attendanceId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL, `altitude` REAL, `speed` REAL, `bearing` REAL, `batteryLevel` INTEGER, `networkType` TEXT, `isMock` INTEGER NOT NULL, `capturedAt` INTEGER NOT NULL, PRIMARY KEY(`locationId`))")
        // `room_master_table` holds the stored identity hash in a row with the fixed id 42.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // `INSERT OR REPLACE` on the fixed id keeps a single row, so running this again overwrites
        // the hash instead of adding a duplicate row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d0e3e800f68fe4cb324b0f56025d658')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only `pending_locations` is dropped here; `room_master_table` is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `pending_locations`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Setting up the tracker on each open lets change notifications for `pending_locations`
        // reach observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // This runs before migrations. The tracker below registers no shadow tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected `TableInfo` from the column map below and compares it with what `read`
      // finds in the actual database. A difference in a column's name, type, nullability or
      // primary key position makes the result invalid.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPendingLocations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // A `primaryKeyPosition` of 1 marks `locationId` as the first (and only) key column. Every
        // other column uses 0, meaning it is not part of the key.
        _columnsPendingLocations.put("locationId", TableInfo.Column(
            name = "locationId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("attendanceId", TableInfo.Column(
            name = "attendanceId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("latitude", TableInfo.Column(
            name = "latitude",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("longitude", TableInfo.Column(
            name = "longitude",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("accuracy", TableInfo.Column(
            name = "accuracy",
            type = "REAL",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("altitude", TableInfo.Column(
            name = "altitude",
            type = "REAL",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("speed", TableInfo.Column(
            name = "speed",
            type = "REAL",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("bearing", TableInfo.Column(
            name = "bearing",
            type = "REAL",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("batteryLevel", TableInfo.Column(
            name = "batteryLevel",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("networkType", TableInfo.Column(
            name = "networkType",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("isMock", TableInfo.Column(
            name = "isMock",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPendingLocations.put("capturedAt", TableInfo.Column(
            name = "capturedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // The table is expected to have no foreign keys and no indices.
        val _foreignKeysPendingLocations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingLocations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPendingLocations: TableInfo = TableInfo("pending_locations", _columnsPendingLocations, _foreignKeysPendingLocations, _indicesPendingLocations)
        val _existingPendingLocations: TableInfo = read(connection, "pending_locations")
        // On a mismatch, the message lists the expected `TableInfo` and then the one found, both
        // under the entity name `PendingLocation`.
        if (!_infoPendingLocations.equals(_existingPendingLocations)) {
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
                |pending_locations(com.renvavo.staff.data.local.PendingLocation).
                | Expected:
                |""".trimMargin() + _infoPendingLocations + """
                | Found:
                |""".trimMargin() + _existingPendingLocations
          )
        }
        return RoomOpenDelegate.ValidationResult(isValid = true, expectedFoundMsg = null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // With empty shadow-table and view maps, only `pending_locations` is tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_locations")
  }

  public override fun clearAllTables() {
    // Deletes rows from `pending_locations`, the only table listed.
    super.performClear(false, "pending_locations")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Keyed by the DAO interface, so Room can supply the converters that `PendingLocationDao_Impl`
    // reports it needs.
    _typeConvertersMap.put(PendingLocationDao::class, PendingLocationDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // The set is empty: there are no auto-migration specs.
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // No auto-migrations are defined, so the map passed in is not used.
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily built DAO instance.
   */
  public override fun pendingLocations(): PendingLocationDao = _pendingLocationDao.value
}
