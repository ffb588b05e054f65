package com.renvavo.staff.core

import android.os.SystemClock
import java.time.Instant

/**
 * Server-anchored clock.
 *
 * Timestamps are rooted in a server time, captured together with the monotonic
 * elapsedRealtime so subsequent reads are immune to later manual clock changes:
 *
 *   trusted_now = server_anchor_ms + (now_monotonic - captured_monotonic)
 */
object TrustedClock {

    @Volatile private var serverAnchorMs: Long = 0L   // server epoch ms at anchor
    @Volatile private var elapsedAnchorMs: Long = 0L  // SystemClock.elapsedRealtime() at anchor

    /** Anchors the clock to a server ISO timestamp; null or unparsable input is ignored. */
    fun syncWithServer(serverIso: String?) {
        // Only Instant.parse forms are accepted; anything else keeps the current anchor.
        val ms = serverIso?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: return
        serverAnchorMs = ms
        elapsedAnchorMs = SystemClock.elapsedRealtime()
    }

    /** Trusted current time in epoch ms. Falls back to system clock before first sync. */
    fun nowMillis(): Long {
        // Zero means no sync has happened yet.
        if (serverAnchorMs == 0L) return System.currentTimeMillis()
        return serverAnchorMs + (SystemClock.elapsedRealtime() - elapsedAnchorMs)
    }

    /**
     * Convert a Location's elapsedRealtimeNanos into trusted epoch ms.
     */
    fun fromElapsedNanos(elapsedRealtimeNanos: Long): Long {
        // A fix taken 3 s ago gives ageMs 3000, so the result is nowMillis() - 3000. Negative ages
        // count as 0, and anything over 10 minutes counts as 10 minutes.
        val ageMs = (SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos) / 1_000_000L
        // The fix's age is clamped to 0..10 min.
        return nowMillis() - ageMs.coerceIn(0, 600_000L)
    }
}
