/*
 * Holds one salary slip decoded from remote JSON by a Moshi-generated adapter, with attendance
 * counts, earnings, deductions and totals kept as plain fields.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * Property names match the JSON keys exactly. A missing key takes the default shown, so absent
 * amounts read as 0.0 and status reads as pending, while an explicit null for a non-null field
 * fails decoding.
 */
@JsonClass(generateAdapter = true)
data class SalarySlipDto(
    val slip_id: String,
    val month: Int,
    val year: Int,
    val status: String = "pending",
    val credit_date: String? = null,
    val adjustment_notes: String? = null,
    val working_days: Double = 0.0,
    val present_days: Double = 0.0,
    val half_days: Double = 0.0,
    val absent_days: Double = 0.0,
    val late_count: Double = 0.0,
    val leave_days: Double = 0.0,
    val overtime_hours: Double = 0.0,
    val overtime_amount: Double = 0.0,
    val basic_salary: Double = 0.0,
    val hra: Double = 0.0,
    val conveyance: Double = 0.0,
    val other_allowances: Double = 0.0,
    val gross_salary: Double = 0.0,
    val absent_deduction: Double = 0.0,
    val half_day_deduction: Double = 0.0,
    val late_deduction: Double = 0.0,
    val pf_deduction: Double = 0.0,
    val esi_deduction: Double = 0.0,
    val tds_deduction: Double = 0.0,
    val advance_deduction: Double = 0.0,
    val total_deductions: Double = 0.0,
    val manual_adjustment: Double = 0.0,
    val net_payable: Double = 0.0,
)
