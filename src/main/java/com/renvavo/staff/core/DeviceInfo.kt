/*
 * Reads device, battery, network, permission, power and location state from Android system
 * services, and turns a Location fix into a queued PendingLocation row or an API LocationDto. When
 * a service lookup fails its cast, the method returns null, "none" or false instead of throwing.
 * toDto builds the pending row first and then puts back the caller's nullable attendance id.
 */
package com.renvavo.staff.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import androidx.core.content.ContextCompat
import com.renvavo.staff.data.local.PendingLocation
import com.renvavo.staff.data.remote.dto.DeviceDto
import com.renvavo.staff.data.remote.dto.LocationDto
import java.util.UUID

object DeviceInfo {

    /**
     * Null Build fields fall back to an empty string, and the app version is fixed in code.
     */
    fun device(deviceId: String) = DeviceDto(
        device_id  = deviceId,
        model      = Build.MODEL ?: "",
        manufacturer = Build.MANUFACTURER ?: "",
        android_version = Build.VERSION.RELEASE ?: "",
        sdk_int    = Build.VERSION.SDK_INT,
        app_version = "1.8.0",
    )

    /**
     * Returns the charge percentage, or null when the service is missing or the reported value
     * falls outside 0..100, so an error value such as a negative number becomes null.
     */
    fun battery(ctx: Context): Int? {
        val bm = ctx.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return null
        val pct = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        return pct.takeIf { it in 0..100 }
    }

    /**
     * Labels the active network by its transport, checked in order, so a network with both Wi-Fi
     * and cellular reports "wifi". No active network or no capabilities gives "none", and an
     * unlisted transport gives "other".
     */
    fun networkType(ctx: Context): String {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "none"
        val c  = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "none"
        return when {
            c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)     -> "wifi"
            c.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            c.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    /** Human offline copy, chosen by whether the phone has an internet-capable network. */
    fun offlineMessage(ctx: Context) = if (isOnline(ctx))
        "Can't reach the Acme server right now. Please try again in a few minutes."
    else
        "No internet connection. Please connect and try again."

    /**
     * True only when the active network advertises the internet capability. This does not prove
     * the server is reachable, which is why offlineMessage keeps a separate message for the online
     * case.
     */
    fun isOnline(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val c  = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun hasFineLocation(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Fine permission already allows location, so coarse is checked only when fine is missing.
     */
    fun hasAnyLocation(ctx: Context): Boolean = hasFineLocation(ctx) ||
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Below API 33 notifications need no runtime permission, so the check passes.
     */
    fun hasNotifications(ctx: Context): Boolean =
        Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Uses the device-wide location setting, and a missing LocationManager reads as disabled.
     */
    fun isGpsEnabled(ctx: Context): Boolean {
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return lm.isLocationEnabled
    }

    fun isPowerSaveMode(ctx: Context): Boolean {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isPowerSaveMode
    }

    fun isIgnoringBatteryOptimizations(ctx: Context): Boolean {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isIgnoringBatteryOptimizations(ctx.packageName)
    }

    /**
     * API 31 replaced isFromMockProvider with isMock. The deprecated call is kept for older
     * releases, hence the suppression.
     */
    @Suppress("DEPRECATION")
    fun isMock(loc: Location): Boolean =
        if (Build.VERSION.SDK_INT >= 31) loc.isMock else loc.isFromMockProvider

    /** Full pending row for the local queue. */
    fun toPending(ctx: Context, loc: Location, attendanceId: String): PendingLocation = PendingLocation(
        locationId   = UUID.randomUUID().toString(),
        attendanceId = attendanceId,
        latitude     = loc.latitude,
        longitude    = loc.longitude,
        accuracy     = if (loc.hasAccuracy()) loc.accuracy else null,
        altitude     = if (loc.hasAltitude()) loc.altitude else null,
        speed        = if (loc.hasSpeed()) loc.speed else null,
        bearing      = if (loc.hasBearing()) loc.bearing else null,
        batteryLevel = battery(ctx),
        networkType  = networkType(ctx),
        isMock       = isMock(loc),
        // elapsedRealtimeNanos -> wall clock via the trusted anchor.
        capturedAt   = TrustedClock.fromElapsedNanos(loc.elapsedRealtimeNanos),
    )

    /** API payload (attendanceId optional). */
    fun toDto(ctx: Context, loc: Location, attendanceId: String? = null): LocationDto =
        toPending(ctx, loc, attendanceId ?: "").toDto().copy(attendance_id = attendanceId)
}
