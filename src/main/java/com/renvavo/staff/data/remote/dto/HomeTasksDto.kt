/*
 * Moshi-serialized holder of three task counts, each defaulting to zero when absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeTasksDto(
    val open: Int = 0,
    val overdue: Int = 0,
    val today: Int = 0,
)
