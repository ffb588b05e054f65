/*
 * Carries six integer task counts, each set to 0 when its JSON key is missing.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class TaskCountsDto(
  public val all: Int = 0,
  public val open: Int = 0,
  public val overdue: Int = 0,
  public val today: Int = 0,
  public val review: Int = 0,
  public val completed: Int = 0,
)
