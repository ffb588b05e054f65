/*
 * Sync reply carrying acknowledged ids, insert and duplicate counts, rejections, a stop-tracking
 * flag with reason and optional config; any field missing from the JSON takes its default.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncResponse(
    val acked: List<String> = emptyList(),
    val inserted: Int = 0,
    val duplicates: Int = 0,
    val rejected: List<RejectedDto> = emptyList(),
    val stop_tracking: Boolean = false,
    val stop_reason: String? = null,
    val active_attendance_id: String? = null,
    val config: SyncConfigDto? = null,
)
