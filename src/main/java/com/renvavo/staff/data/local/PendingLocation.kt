package com.renvavo.staff.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One queued location fix waiting to be sent; columns as StaffDatabase_Impl creates them. */
@Entity(tableName = "pending_locations")
data class PendingLocation(
    @PrimaryKey val locationId: String,
    val attendanceId: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float?,
    val altitude: Double?,
    val speed: Float?,
    val bearing: Float?,
    val batteryLevel: Int?,
    val networkType: String?,
    val isMock: Boolean,
    val capturedAt: Long,
)
