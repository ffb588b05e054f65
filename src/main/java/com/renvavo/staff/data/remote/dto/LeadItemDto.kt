/*
 * Holds one lead as read from JSON through a Moshi adapter requested by the annotation. Only
 * lead_id and name must be present; any other absent key takes the default declared here, so a
 * missing stage reads as New and a missing follow_up_bucket as none.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeadItemDto(
    // Identity
    val lead_id:  String,
    val name:     String,

    // Optional metadata
    val serial:     Int?    = null,
    val assigned_to: String? = null,
    val assigned_to_name: String? = null,

    // Classification
    val stage:   String  = "New",
    val enquiry: String  = "",
    val source:  String? = null,
    val city:    String? = null,

    // Follow-up
    val next_follow_up:    String? = null,
    val follow_up_type:    String? = null,
    val follow_up_bucket:  String  = "none",

    // Timestamps
    val updated_at: String? = null,
    val created_at: String? = null,

    // View status
    val view_status:    String  = "opened",
    val opened_by_name: String? = null,
    val opened_at:      String? = null,
)
