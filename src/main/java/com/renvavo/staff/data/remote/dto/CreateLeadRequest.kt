/*
 * Holds the data for creating a lead: name and phone are required and every other field defaults
 * to null. CreateLeadRequestJsonAdapter reads and writes it as JSON.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateLeadRequest(
    val name: String,
    val phone: String,
    val email: String? = null,
    val city: String? = null,
    val company: String? = null,
    val enquiry: String? = null,
    val source: String? = null,
    val stage: String? = null,
    val remark: String? = null,
    val follow_up_date: String? = null,
    val follow_up_type: String? = null,
    val assigned_to: String? = null,
    val allow_duplicate: Boolean? = null
)
