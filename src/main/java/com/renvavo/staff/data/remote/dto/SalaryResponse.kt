/*
 * Wraps salary slips and an optional estimate; absent fields default to empty or null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SalaryResponse(
    val slips: List<SalarySlipDto> = emptyList(),
    val estimate: SalaryEstimateDto? = null
)
