/*
 * Holds six lead permission flags, each defaulting to false when not supplied.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeadPermsDto(
    val view:      Boolean = false,
    val edit:      Boolean = false,
    val remarks:   Boolean = false,
    val followup:  Boolean = false,
    val create:    Boolean = false,
    val all_leads: Boolean = false,
)
