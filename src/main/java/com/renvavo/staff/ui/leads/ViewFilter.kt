/*
 * View choices, each pairing a display label with a key; All's key is null.
 */
package com.renvavo.staff.ui.leads

enum class ViewFilter(val label: String, val key: String?) {
    All("All", null),
    New("New", "new"),
    Opened("Opened", "opened"),
}
