// Stand-in for Google Play services' fused location provider (play-services-location), which needs
// the Google Play services host program. Only what the app calls: requests are handed on to
// android.location.LocationManager's GPS provider, and every fix it reports goes to the callback
// (the request's settings are accepted and not used; the app filters the fixes itself).
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = ConcurrentHashMap<LocationCallback, LocationListener>()

    /** Throws SecurityException without location permission, as the real client does. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
    }
}

class LocationRequest private constructor() {
    @Suppress("UNUSED_PARAMETER")
    class Builder(priority: Int, intervalMillis: Long) {
        fun setMinUpdateIntervalMillis(millis: Long) = this
        fun setMaxUpdateDelayMillis(millis: Long) = this
        fun setWaitForAccurateLocation(wait: Boolean) = this
        fun build() = LocationRequest()
    }
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class LocationResult(val locations: List<Location>)

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}
