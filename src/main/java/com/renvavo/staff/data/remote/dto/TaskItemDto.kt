package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * Task list item. Optional server fields carry defaults.
 */
@JsonClass(generateAdapter = true)
data class TaskItemDto(
  val task_id: String,
  val title: String,
  val serial: Int? = null,
  val assignees: List<String> = emptyList(),
  val created_at: String? = null,
  val status: String = "to_do",
  val status_label: String = "To Do",
  val priority: String = "medium",
  val is_urgent: Boolean = false,
  val due_date: String? = null,
  val bucket: String = "none",
  val client: String? = null,
  val service: String? = null,
  val updated_at: String? = null,
)
