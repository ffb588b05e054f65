/*
 * Implements PendingLocationDao against a RoomDatabase by preparing and binding SQLite statements
 * directly. Inserts go through one adapter that binds every PendingLocation field in column order.
 * oldest walks the result rows and rebuilds each PendingLocation, turning SQL NULLs back into
 * Kotlin nulls and the stored integer back into a Boolean. Each write runs through
 * performSuspending, and countFlow runs through createFlow. Every prepared statement is closed in
 * a finally block, even when binding or stepping throws. countFlow observes the pending_locations
 * table, so the insert, delete and clear writes here make it emit a fresh count.
 */
package com.renvavo.staff.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.Boolean
import kotlin.Double
import kotlin.Float
import kotlin.Int
import kotlin.Long
import kotlin.String
import kotlin.Suppress
import kotlin.Unit
import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.collections.mutableListOf
import kotlin.reflect.KClass
import kotlin.text.StringBuilder
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PendingLocationDao_Impl(
  __db: RoomDatabase,
) : PendingLocationDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call. Its SQL is INSERT OR REPLACE, matching the
   * REPLACE conflict strategy declared on the DAO.
   */
  private val __insertAdapterOfPendingLocation: EntityInsertAdapter<PendingLocation>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingLocation = object : EntityInsertAdapter<PendingLocation>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `pending_locations` (`locationId`,`attendanceId`,`latitude`,`longitude`,`accuracy`,`altitude`,`speed`,`bearing`,`batteryLevel`,`networkType`,`isMock`,`capturedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds parameters 1 to 12 in the same order as the column list of the INSERT. A nullable
      // field binds NULL when absent. Float fields are widened to Double because SQLite stores
      // them as REAL, and batteryLevel is widened to Long.
      protected override fun bind(statement: SQLiteStatement, entity: PendingLocation) {
        statement.bindText(1, entity.locationId)
        statement.bindText(2, entity.attendanceId)
        statement.bindDouble(3, entity.latitude)
        statement.bindDouble(4, entity.longitude)
        val _tmpAccuracy: Float? = entity.accuracy
        if (_tmpAccuracy == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, _tmpAccuracy.toDouble())
        }
        val _tmpAltitude: Double? = entity.altitude
        if (_tmpAltitude == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpAltitude)
        }
        val _tmpSpeed: Float? = entity.speed
        if (_tmpSpeed == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpSpeed.toDouble())
        }
        val _tmpBearing: Float? = entity.bearing
        if (_tmpBearing == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpBearing.toDouble())
        }
        val _tmpBatteryLevel: Int? = entity.batteryLevel
        if (_tmpBatteryLevel == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpBatteryLevel.toLong())
        }
        val _tmpNetworkType: String? = entity.networkType
        if (_tmpNetworkType == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpNetworkType)
        }
        // isMock is stored as an integer: true binds 1 and false binds 0. oldest reads any
        // non-zero value back as true.
        val _tmp: Int = if (entity.isMock) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindLong(12, entity.capturedAt)
      }
    }
  }

  /**
   * The flags are read-only false and in-transaction true, so the insert runs on a writable
   * connection inside a transaction.
   */
  public override suspend fun insert(point: PendingLocation): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfPendingLocation.insert(_connection, point)
  }

  /**
   * Returns at most n rows, earliest capturedAt first, and an empty table gives an empty list.
   * Rows with equal capturedAt come back in no order this query sets.
   */
  public override suspend fun oldest(n: Int): List<PendingLocation> {
    val _sql: String = "SELECT * FROM pending_locations ORDER BY capturedAt ASC LIMIT ?"
    // Read-only, and not wrapped in a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // n is the only parameter and fills the LIMIT placeholder. In SQLite a negative LIMIT sets
        // no upper bound.
        _stmt.bindLong(_argIndex, n.toLong())
        // Column positions are looked up by name once, before the row loop. A missing column
        // throws instead of silently reading the wrong field.
        val _columnIndexOfLocationId: Int = getColumnIndexOrThrow(_stmt, "locationId")
        val _columnIndexOfAttendanceId: Int = getColumnIndexOrThrow(_stmt, "attendanceId")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfSpeed: Int = getColumnIndexOrThrow(_stmt, "speed")
        val _columnIndexOfBearing: Int = getColumnIndexOrThrow(_stmt, "bearing")
        val _columnIndexOfBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "batteryLevel")
        val _columnIndexOfNetworkType: Int = getColumnIndexOrThrow(_stmt, "networkType")
        val _columnIndexOfIsMock: Int = getColumnIndexOrThrow(_stmt, "isMock")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _result: MutableList<PendingLocation> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingLocation
          val _tmpLocationId: String
          // locationId and attendanceId are non-null in the entity, so they are read without a
          // null check.
          _tmpLocationId = _stmt.getText(_columnIndexOfLocationId)
          val _tmpAttendanceId: String
          _tmpAttendanceId = _stmt.getText(_columnIndexOfAttendanceId)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Float?
          if (_stmt.isNull(_columnIndexOfAccuracy)) {
            _tmpAccuracy = null
          } else {
            // Float fields come back as Double and are narrowed again, so an accuracy bound as
            // 4.5f reads back as 4.5f.
            _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy).toFloat()
          }
          val _tmpAltitude: Double?
          if (_stmt.isNull(_columnIndexOfAltitude)) {
            _tmpAltitude = null
          } else {
            _tmpAltitude = _stmt.getDouble(_columnIndexOfAltitude)
          }
          val _tmpSpeed: Float?
          if (_stmt.isNull(_columnIndexOfSpeed)) {
            _tmpSpeed = null
          } else {
            _tmpSpeed = _stmt.getDouble(_columnIndexOfSpeed).toFloat()
          }
          val _tmpBearing: Float?
          if (_stmt.isNull(_columnIndexOfBearing)) {
            _tmpBearing = null
          } else {
            _tmpBearing = _stmt.getDouble(_columnIndexOfBearing).toFloat()
          }
          val _tmpBatteryLevel: Int?
          if (_stmt.isNull(_columnIndexOfBatteryLevel)) {
            _tmpBatteryLevel = null
          } else {
            _tmpBatteryLevel = _stmt.getLong(_columnIndexOfBatteryLevel).toInt()
          }
          val _tmpNetworkType: String?
          if (_stmt.isNull(_columnIndexOfNetworkType)) {
            _tmpNetworkType = null
          } else {
            _tmpNetworkType = _stmt.getText(_columnIndexOfNetworkType)
          }
          val _tmpIsMock: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMock).toInt()
          _tmpIsMock = _tmp != 0
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          _item = PendingLocation(_tmpLocationId,_tmpAttendanceId,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpAltitude,_tmpSpeed,_tmpBearing,_tmpBatteryLevel,_tmpNetworkType,_tmpIsMock,_tmpCapturedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or step throws.
        _stmt.close()
      }
    }
  }

  public override fun countFlow(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM pending_locations"
    // Watches only pending_locations. After each committed change to that table the count query
    // runs again and the Flow emits the new value.
    return createFlow(__db, false, arrayOf("pending_locations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row; the 0 branch only covers a step that returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds one placeholder per id, so three ids give IN (?,?,?), then binds the ids in list order
   * starting at index 1.
   */
  public override suspend fun delete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM pending_locations WHERE locationId IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Writable and in a transaction, like insert.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the DELETE. Ids that are not in the table simply match no row.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every queued point with no condition, after which countFlow emits 0.
   */
  public override suspend fun clear() {
    val _sql: String = "DELETE FROM pending_locations"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, since this DAO uses no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
