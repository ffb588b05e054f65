/*
 * Result of creating a lead; fields missing from the JSON take their declared defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateLeadResponse(
    val ok: Boolean = true,
    val lead_id: String = "",
    val assigned_to_name: String? = null,
    val visible: Boolean = true
)
