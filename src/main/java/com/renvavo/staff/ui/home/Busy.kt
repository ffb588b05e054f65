package com.renvavo.staff.ui.home

/**
 * Which of the two home punch actions is in flight.
 */
enum class Busy { PunchIn, PunchOut }
