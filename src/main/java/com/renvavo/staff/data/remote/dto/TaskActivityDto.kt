/*
 * Task activity record in which only id is required; type defaults to "activity" and text to
 * empty.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskActivityDto(
    val id: String,
    val type: String = "activity",
    val text: String = "",
    val by: String? = null,
    val at: String? = null,
)
