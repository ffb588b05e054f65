/*
 * Holds an optional location_id and reason, each null when absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RejectedDto(
    val location_id: String? = null,
    val reason: String? = null
)
