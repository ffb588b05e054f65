package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** A single comment dropped on a task. */
@JsonClass(generateAdapter = true)
public data class TaskCommentDto(
  public val id: String,
  public val text: String,
  public val by: String? = null,
  public val at: String? = null,
  public val mine: Boolean = false,
)
