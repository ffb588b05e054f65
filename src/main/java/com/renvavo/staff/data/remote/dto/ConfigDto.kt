/*
 * Holds the remote settings payload for location tracking, location-required punch in and out,
 * geofencing and office hours, parsed from JSON by Moshi.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigDto(
    val tracking_enabled: Boolean = true,
    val interval_minutes: Int = 3,
    val min_distance_m: Int = 50,
    val require_location_punch_in: Boolean = false,
    val require_location_punch_out: Boolean = false,
    val geofence_enabled: Boolean = false,
    val geofence_mode: String = "block",
    val office_start_time: String? = null,
    val office_end_time: String? = null,
    val offices: List<OfficeDto> = emptyList(),
)
