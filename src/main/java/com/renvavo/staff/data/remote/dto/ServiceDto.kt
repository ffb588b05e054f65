package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** A service a task can be filed under. */
@JsonClass(generateAdapter = true)
data class ServiceDto(
    val key: String,
    val label: String,
)
