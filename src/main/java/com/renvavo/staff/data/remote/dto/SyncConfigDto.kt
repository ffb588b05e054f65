package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * Two integer sync settings; each falls back to its default when omitted.
 */
@JsonClass(generateAdapter = true)
data class SyncConfigDto(
    val interval_minutes: Int = 3,
    val min_distance_m: Int = 50,
)
