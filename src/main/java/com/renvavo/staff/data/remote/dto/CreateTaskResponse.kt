/*
 * Moshi model with a default for every field, so a reply missing keys still decodes.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTaskResponse(
    val ok: Boolean = true,
    val task_id: String = "",
    val assigned_to_name: String? = null,
    val visible: Boolean = true,
)
