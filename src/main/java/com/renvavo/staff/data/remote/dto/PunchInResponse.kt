/*
 * Punch-in reply: today is required, while message and config default to null when absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PunchInResponse(
    val message: String? = null,
    val today: TodayDto,
    val config: ConfigDto? = null,
)
