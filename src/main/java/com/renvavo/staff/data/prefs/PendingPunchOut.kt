/*
 * Holds a punch-out with its attendance id, timestamp string and optional location, for Moshi
 * serialization.
 */
package com.renvavo.staff.data.prefs

import com.renvavo.staff.data.remote.dto.LocationDto
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PendingPunchOut(
    val attendance_id: String,
    val punched_out_at: String,
    val location: LocationDto?,
)
