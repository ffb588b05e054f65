/*
 * Enumerates history period choices, each paired with the label shown for it.
 */
package com.renvavo.staff.ui.history

enum class Period(val label: String) {
    Today("Today"),
    Week("This Week"),
    Month("This Month"),
    Custom("Custom"),
}
