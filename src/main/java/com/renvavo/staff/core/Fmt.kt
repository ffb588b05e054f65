package com.renvavo.staff.core

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

// All times are rendered in Indian Standard Time (Asia/Kolkata), regardless of the phone's zone.
object Fmt {
    val IST: ZoneId = ZoneId.of("Asia/Kolkata")
    /**
     * hh is a 12-hour clock. Locale.ENGLISH keeps AM/PM and month names the same whatever the
     * phone's language.
     */
    private val timeFmt = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
    private val dayMonthFmt = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)
    private val fullDateFmt = DateTimeFormatter.ofPattern("EEEE, dd MMMM yyyy", Locale.ENGLISH)
    private val clockFmt = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.ENGLISH)

    /** Epoch ms -> canonical ISO string. */
    fun iso(millis: Long): String = Instant.ofEpochMilli(millis).toString()

    /** Parse API ISO timestamps, accepting plain offsets too via OffsetDateTime fallback. */
    fun parse(iso: String?): Instant? {
        if (iso == null) return null
        // Strings that Instant.parse rejects are retried as OffsetDateTime; anything neither
        // accepts gives null.
        return runCatching { Instant.parse(iso) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(iso).toInstant() }.getOrNull()
    }

    fun time(iso: String?): String = parse(iso)?.atZone(IST)?.format(timeFmt) ?: "—"
    fun time(millis: Long): String = Instant.ofEpochMilli(millis).atZone(IST).format(timeFmt)
    fun clock(millis: Long): String = Instant.ofEpochMilli(millis).atZone(IST).format(clockFmt)
    fun fullDate(millis: Long): String = Instant.ofEpochMilli(millis).atZone(IST).format(fullDateFmt)
    fun dayMonth(date: String): String =
        runCatching { LocalDate.parse(date).format(dayMonthFmt) }.getOrDefault(date)

    /** Today's date in IST, based on the trusted clock. */
    fun todayIst(): LocalDate =
        Instant.ofEpochMilli(TrustedClock.nowMillis()).atZone(IST).toLocalDate()

    /** Hours (double) -> "08h 36m" */
    fun hours(h: Double?): String {
        if (h == null) return "—"
        // Rounds to whole minutes, so 8.6 h becomes 516 min and prints "08h 36m".
        val mins = Math.round(h * 60).toInt()
        return "%02dh %02dm".format(Locale.ENGLISH, mins / 60, mins % 60)
    }

    /** Live elapsed duration in ms -> "08h 36m" */
    fun duration(ms: Long): String {
        // Negative input shows as zero. Leftover seconds are dropped: 5 399 999 ms is 5399 s,
        // which prints "01h 29m".
        val total = (ms / 1000).coerceAtLeast(0)
        return "%02dh %02dm".format(Locale.ENGLISH, total / 3600, (total % 3600) / 60)
    }

    fun distance(m: Double?): String = when {
        m == null -> "—"
        // 1500 m prints "1.5 km". Below 1000 the value is cut to whole metres, so 999.9 prints
        // "999 m".
        m >= 1000 -> "%.1f km".format(Locale.ENGLISH, m / 1000)
        else -> "${m.toInt()} m"
    }
}
