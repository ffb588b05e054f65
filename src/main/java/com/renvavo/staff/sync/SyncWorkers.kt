/*
 * Lets the sync workers reach the repository held by the app's container.
 */
package com.renvavo.staff.sync

import android.content.Context
import com.renvavo.staff.StaffApp
import com.renvavo.staff.data.repo.StaffRepository

/**
 * Throws ClassCastException when the application context is not a StaffApp.
 */
internal fun Context.getRepo(): StaffRepository =
    (applicationContext as StaffApp).container.repository
