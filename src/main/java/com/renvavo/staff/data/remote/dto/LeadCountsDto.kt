/*
 * Moshi-serialized holder of seven integer lead counts, every one defaulting to zero when absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeadCountsDto(
    val all: Int = 0,
    val overdue: Int = 0,
    val today: Int = 0,
    val upcoming: Int = 0,
    val none: Int = 0,
    val new: Int = 0,
    val opened: Int = 0,
)
