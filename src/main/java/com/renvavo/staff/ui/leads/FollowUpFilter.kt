/*
 * Follow-up filter choices, each pairing a display label with a key; All has a null key.
 */
package com.renvavo.staff.ui.leads

enum class FollowUpFilter(val label: String, val key: String?) {
    All("All", null),
    Overdue("Overdue", "overdue"),
    Today("Today", "today"),
    Upcoming("Upcoming", "upcoming"),
    None("No follow-up", "none"),
}
