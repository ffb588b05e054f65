package com.renvavo.staff.data.remote

import com.renvavo.staff.data.remote.dto.ErrorBody

/**
 * Result of a backend call. Mapping:
 *  - Ok      → 2xx
 *  - Offline → transport error / timeout
 *  - Failed  → non-2xx or unexpected error; [message] is the user-facing text
 */
sealed interface ApiResult<out T> {
    data class Ok<T>(val value: T) : ApiResult<T>

    /** No network / timeout. */
    data object Offline : ApiResult<Nothing>

    /**
     * status is 0 when the failure came from an unexpected exception rather than an HTTP response.
     */
    data class Failed(
        val status: Int,
        val code: String?,
        val message: String,
        val body: ErrorBody?,
    ) : ApiResult<Nothing>
}
