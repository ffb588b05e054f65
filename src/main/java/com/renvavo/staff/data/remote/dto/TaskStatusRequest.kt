/*
 * Request body carrying a single required task status string.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskStatusRequest(val status: String)
