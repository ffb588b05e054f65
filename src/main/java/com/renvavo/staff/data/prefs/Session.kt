package com.renvavo.staff.data.prefs

import com.renvavo.staff.data.remote.dto.BusinessDto
import com.renvavo.staff.data.remote.dto.UserDto

/** What a logged-in session looks like. */
data class Session(
    val token: String,
    val user: UserDto,
    val business: BusinessDto,
)
