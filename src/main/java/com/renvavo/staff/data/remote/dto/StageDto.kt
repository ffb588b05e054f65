package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * Holds a stage key and label; color is optional and defaults to null.
 */
@JsonClass(generateAdapter = true)
data class StageDto(
    val key: String,
    val label: String,
    val color: String? = null,
)
