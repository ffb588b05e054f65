/*
 * Holds one task's details as read from JSON through Moshi. Absent fields take the listed
 * defaults, such as status "to_do" and priority "medium", but task_id and title have no default
 * and must be present.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskDetailDto(
  val task_id: String,
  val title: String,
  val status: String = "to_do",
  val status_label: String = "To Do",
  val priority: String = "medium",
  val is_urgent: Boolean = false,
  val due_date: String? = null,
  val bucket: String = "none",
  val client: String? = null,
  val service: String? = null,
  val description: String? = null,
  val notes: String? = null,
  val assigned_by: String? = null,
  val assignees: List<String> = emptyList(),
  val created_at: String? = null,
  val submitted_for_review_at: String? = null,
  val approved_by: String? = null,
  val approved_at: String? = null,
  val rejection_reason: String? = null,
)
