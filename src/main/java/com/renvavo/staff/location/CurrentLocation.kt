/*
 * Requests high-accuracy updates from the fused location provider and suspends until the first
 * callback that carries a location. It then unregisters the callback and resumes with that fix.
 * withTimeoutOrNull bounds the whole wait; a timeout cancels the inner coroutine, whose
 * cancellation handler removes the callback.
 */
package com.renvavo.staff.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One fresh high-accuracy fix, or null when none comes within [timeoutMs] or location access is
 * refused.
 */
@SuppressLint("MissingPermission")
suspend fun currentLocation(ctx: Context, timeoutMs: Long = 20_000): Location? {
    val fused = LocationServices.getFusedLocationProviderClient(ctx)
    // 1_000L is the requested update interval in milliseconds; only the first fix is kept.
    val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1_000L).build()
    return withTimeoutOrNull(timeoutMs) {
        suspendCancellableCoroutine { cont ->
            val callback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    // A result with no locations is skipped, and the wait goes on.
                    val loc = result.locations.lastOrNull() ?: return
                    fused.removeLocationUpdates(this)
                    // isActive stops a resume after the timeout has already cancelled the wait.
                    if (cont.isActive) cont.resume(loc)
                }
            }
            cont.invokeOnCancellation { fused.removeLocationUpdates(callback) }
            try {
                fused.requestLocationUpdates(request, callback, Looper.getMainLooper())
            } catch (_: SecurityException) {
                // A refused location permission ends the wait at once with null.
                cont.resume(null)
            }
        }
    }
}
