package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

// Every field except attendance has a default, so a response missing them
// still parses.
@JsonClass(generateAdapter = true)
public data class SessionDto(
  val attendance: AttendanceDto,
  val point_count: Int = 0,
  val distance_m: Double = 0.0,
  val mock_points: Int = 0,
  val points: List<PointDto> = emptyList(),
)
