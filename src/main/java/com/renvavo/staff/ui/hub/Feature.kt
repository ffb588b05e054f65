/*
 * Fixed set of four hub features, each with an ordinal from declaration order.
 */
package com.renvavo.staff.ui.hub

enum class Feature { Attendance, Leads, Tasks, Reports }
