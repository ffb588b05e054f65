/*
 * Moshi-serialized payload in which only title must be given; every other field is nullable and
 * defaults to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTaskRequest(
    val title: String,
    val description: String? = null,
    val client_id: String? = null,
    val service: String? = null,
    val due_date: String? = null,
    val priority: String? = null,
    val assigned_to: String? = null,
)
