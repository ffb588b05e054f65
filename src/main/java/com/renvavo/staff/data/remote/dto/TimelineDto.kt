/*
 * Holds one timeline entry decoded from JSON; by, at and via_app may be absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimelineDto(
    val id: String,
    val type: String,
    val text: String,
    val by: String? = null,
    val at: String? = null,
    val via_app: Boolean = false,
)
