/*
 * Tracking state with an active flag and optional reason, both defaulted.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackingDto(
    val active: Boolean = false,
    val reason: String? = null,
)
