@file:JvmName("StaffApiKt")

package com.renvavo.staff.data.remote

import com.renvavo.staff.data.remote.dto.ErrorBody
import com.squareup.moshi.Moshi

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

import retrofit2.HttpException

/**
 * Runs [block] and maps its outcome to an [ApiResult]: HTTP errors become [ApiResult.Failed]
 * with a user-facing message, transport errors become [ApiResult.Offline].
 */
suspend fun <T> apiCall(moshi: Moshi, block: suspend () -> T): ApiResult<T> = try {
    ApiResult.Ok(block())
} catch (e: HttpException) {
    // Best effort: an unreadable or non-JSON error body leaves body null, and the Failed result
    // still keeps the HTTP status.
    val body = runCatching {
        e.response()?.errorBody()?.string()?.let { moshi.adapter(ErrorBody::class.java).fromJson(it) }
    }.getOrNull()
    ApiResult.Failed(
        status = e.code(),
        code = body?.code,
        message = friendlyMessage(e.code(), body),
        body = body,
    )
} catch (e: IOException) {
    ApiResult.Offline // no network / timeout
} catch (e: CancellationException) {
    throw e // the calling scope was cancelled: the coroutine stops instead of reporting a failure
} catch (e: Exception) {
    // Must stay after the IOException branch, or transport errors would surface as Failed instead
    // of Offline.
    ApiResult.Failed(0, null, "Something went wrong. Please try again.", null)
}

/** User-facing message for a failed call: the backend's detail when usable, else text by status. */
private fun friendlyMessage(status: Int, body: ErrorBody?): String {
    // Prefer the backend's own detail when it is non-blank and carries a code.
    val backend = body?.detail?.takeIf { it.isNotBlank() && body.code != null }
    // Example: a 503 whose body has no code shows the server-trouble text, and a 404 gets the
    // generic one.
    return backend ?: when {
        status == 401 -> "Your session has expired. Please log in again."
        status == 403 -> "You don't have permission to do this. Please contact your administrator."
        status == 429 -> "Too many attempts. Please wait a moment and try again."
        status >= 500 -> "The server is having trouble right now. Please try again in a moment."
        else -> "Something went wrong. Please try again."
    }
}

/** Error codes that mean the session is no longer valid. */
val SESSION_CODES = setOf(
    "AUTH_REQUIRED", "SESSION_EXPIRED", "SESSION_REVOKED",
    "DEVICE_DISABLED", "ACCOUNT_RESTRICTED", "BUSINESS_SUSPENDED",
)
