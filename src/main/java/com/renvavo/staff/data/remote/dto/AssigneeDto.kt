/*
 * One assignee with user id, name and a count defaulting to zero.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssigneeDto(val user_id: String, val name: String, val count: Int = 0)
