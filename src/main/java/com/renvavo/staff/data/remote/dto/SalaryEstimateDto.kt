/*
 * Holds an optional salary estimate as five numeric figures, each defaulting to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SalaryEstimateDto(
    val gross_salary: Double? = null,
    val total_deductions: Double? = null,
    val net_payable: Double? = null,
    val present_days: Double? = null,
    val working_days: Double? = null
)
