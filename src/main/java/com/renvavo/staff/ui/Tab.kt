/*
 * Enumerates the app's top-level tabs, each paired with its display label.
 */
package com.renvavo.staff.ui

enum class Tab(val label: String) {
    Home("Home"),
    Attendance("Attendance"),
    Leads("Leads"),
    Tasks("Tasks"),
    Reports("Reports"),
}
