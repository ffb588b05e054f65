/*
 * Holds seven optional string fields for a lead update body, each null unless set, read and
 * written by a Moshi-generated adapter.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeadUpdateRequest(
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val city: String? = null,
    val company: String? = null,
    val stage: String? = null,
    val stage_change_note: String? = null,
)
