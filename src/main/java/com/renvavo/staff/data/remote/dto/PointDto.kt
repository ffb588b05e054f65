/*
 * Holds one location sample for JSON, with kind defaulting to track, accuracy and battery level to
 * null, and is_mock to false.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PointDto(
    val location_id: String,
    val kind: String = "track",
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double? = null,
    val battery_level: Int? = null,
    val is_mock: Boolean = false,
    val captured_at: String,
)
