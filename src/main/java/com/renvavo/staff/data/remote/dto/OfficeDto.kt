/*
 * Office location with coordinates; radius_meters falls back to 100.0 when the JSON omits it.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OfficeDto(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val radius_meters: Double = 100.0,
)
