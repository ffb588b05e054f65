/*
 * Holds one location reading for JSON conversion: location_id, latitude, longitude and captured_at
 * must be given, while the other readings default to null and is_mock to false.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationDto(
    val location_id: String,
    val attendance_id: String? = null,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float? = null,
    val altitude: Double? = null,
    val speed: Float? = null,
    val bearing: Float? = null,
    val battery_level: Int? = null,
    val network_type: String? = null,
    val is_mock: Boolean = false,
    val captured_at: String,
)
