/*
 * Four lead counters, each of which defaults to zero when its JSON key is missing.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeLeadsDto(
    val assigned: Int = 0,
    val overdue: Int = 0,
    val today: Int = 0,
    val new: Int = 0,
)
