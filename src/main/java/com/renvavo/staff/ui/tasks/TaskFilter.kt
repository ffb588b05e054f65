package com.renvavo.staff.ui.tasks

/** Status filter with its display label and key. */
enum class TaskFilter(val label: String, val key: String) {
    /**
     * Each entry pairs display text with a separate lowercase key.
     */
    Open("Open", "open"),
    Overdue("Overdue", "overdue"),
    Today("Due today", "today"),
    Review("In review", "review"),
    Completed("Completed", "completed"),
    All("All", "all"),
}
