/*
 * Turns ISO timestamp strings into display text in IST by parsing with Fmt.parse and shifting to
 * Fmt.IST before formatting; whenever Fmt.parse returns null, each method returns an em dash.
 */
package com.renvavo.staff.ui.leads

import com.renvavo.staff.core.Fmt
import java.time.format.DateTimeFormatter
import java.util.Locale

// Follow-up / meeting instant formatting in IST.
internal object LeadFmt {
    private val dayMonth = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)
    private val dayMonthYear = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)
    private val time = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
    private val full = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH)

    // "Today, 03:00 PM" / "Tomorrow, …" / "16 May, 03:00 AM" — day in IST.
    fun when_(iso: String?): String {
        val z = Fmt.parse(iso)?.atZone(Fmt.IST) ?: return "—"
        // Today is taken in IST, so it and the parsed date are compared in the same zone.
        val today = Fmt.todayIst()
        val d = z.toLocalDate()
        // Relative names are checked first, so a date one day from today never gets the dd MMM
        // form; with today in 2024, a 2025 date shows dd MMM yyyy.
        val day = when {
            d == today -> "Today"
            d == today.plusDays(1) -> "Tomorrow"
            d == today.minusDays(1) -> "Yesterday"
            d.year == today.year -> d.format(dayMonth)
            else -> d.format(dayMonthYear)
        }
        return "$day, ${z.format(time)}"
    }

    fun full(iso: String?): String =
        Fmt.parse(iso)?.atZone(Fmt.IST)?.format(full) ?: "—"

    fun date(iso: String?): String =
        Fmt.parse(iso)?.atZone(Fmt.IST)?.toLocalDate()?.format(dayMonthYear) ?: "—"
}
