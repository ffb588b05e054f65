/*
 * Holds location history as a list of sessions, empty when omitted.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationHistoryResponse(
    val sessions: List<SessionDto> = emptyList(),
)
