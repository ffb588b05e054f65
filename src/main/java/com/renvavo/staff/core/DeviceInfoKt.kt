@file:JvmName("DeviceInfoKt")

package com.renvavo.staff.core

import com.renvavo.staff.data.local.PendingLocation
import com.renvavo.staff.data.remote.dto.LocationDto

// Converts a queued location row into the API payload.
fun PendingLocation.toDto() = LocationDto(
    location_id  = locationId,
    attendance_id = attendanceId,
    latitude     = latitude,
    longitude    = longitude,
    accuracy     = accuracy,
    altitude     = altitude,
    speed        = speed,
    bearing      = bearing,
    battery_level = batteryLevel,
    network_type = networkType,
    is_mock      = isMock,
    captured_at  = Fmt.iso(capturedAt),
)
