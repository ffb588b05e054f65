@file:JvmName("DeviceInfoKt")

package com.renvavo.staff.core

import com.renvavo.staff.data.local.PendingLocation
import com.renvavo.staff.data.remote.dto.LocationDto

// Converts a queued location row into the API payload.
fun PendingLocation.toDto() = LocationDto(
    locationId   = locationId,
    attendanceId = attendanceId,
    latitude     = latitude,
    longitude    = longitude,
    accuracy     = accuracy,
    altitude     = altitude,
    speed        = speed,
    bearing      = bearing,
    battery      = batteryLevel,
    networkType  = networkType,
    isMock       = isMock,
    recordedAt   = Fmt.iso(capturedAt),
)
