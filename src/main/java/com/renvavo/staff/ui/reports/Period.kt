package com.renvavo.staff.ui.reports

/** Date-range presets. */
private enum class Period(val label: String) {
    /**
     * Private to this file, so no other file can name these presets.
     */
    Week("This Week"),
    Month("This Month"),
    LastMonth("Last Month"),
    Custom("Custom"),
}
