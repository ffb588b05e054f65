/*
 * Result of a task status change, where an absent ok is read as true.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskStatusResponse(
    val ok: Boolean = true,
    val status: String? = null,
    val sent_for_review: Boolean = false
)
