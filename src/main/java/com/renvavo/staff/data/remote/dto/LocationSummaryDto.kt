/*
 * Holds location totals, two point counts and a distance, each defaulting to zero.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationSummaryDto(
    val points: Int = 0,
    val distance_m: Double = 0.0,
    val mock_points: Int = 0,
)
