/*
 * Holds six permission flags for tasks, read from JSON; each flag missing from the payload
 * defaults to false.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskPermsDto(
    val view: Boolean = false,
    val update: Boolean = false,
    val comment: Boolean = false,
    val create: Boolean = false,
    val all_tasks: Boolean = false,
    val approve: Boolean = false
)
