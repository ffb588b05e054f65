/*
 * Request body carrying an action string and an optional comment.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApproveTaskRequest(val action: String, val comment: String? = null)
