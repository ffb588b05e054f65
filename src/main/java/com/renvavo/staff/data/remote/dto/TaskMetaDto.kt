/*
 * Carries permissions, priorities, clients, services and optional staff; every property has a
 * default, so any key may be missing from JSON.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskMetaDto(
  val permissions: TaskPermsDto = TaskPermsDto(),
  val priorities: List<String> = emptyList(),
  val clients: List<ClientDto> = emptyList(),
  val services: List<ServiceDto> = emptyList(),
  val staff: List<StaffDto>? = null,
)
