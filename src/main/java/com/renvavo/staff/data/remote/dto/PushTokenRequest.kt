package com.renvavo.staff.data.remote.dto

/**
 * Has no generated adapter: AppContainer's KotlinJsonAdapterFactory reads and writes it.
 */
data class PushTokenRequest(val token: String)
