/*
 * Body of a tracking event; only event is required, others default to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackingEventRequest(
    val event: String,
    val attendance_id: String? = null,
    val info: String? = null,
)
