/*
 * Sends a password change through the repository and reports the result as a toast; only a
 * successful change clears showPassword.
 */
package com.renvavo.staff.ui.profile

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.repo.StaffRepository

internal suspend fun changePassword(repo: StaffRepository, current: String, newPassword: String,
                                    ctx: Context, done: () -> Unit,
                                    showPassword: MutableState<Boolean>) {
    when (val r = repo.changePassword(current, newPassword)) {
        is ApiResult.Ok -> { toast(ctx, "Password changed"); showPassword.value = false }
        is ApiResult.Failed -> toast(ctx, r.message)
        ApiResult.Offline -> toast(ctx, DeviceInfo.offlineMessage(ctx))
    }
    // This runs after every result branch, including failure and offline, so the caller can reset
    // its own in-progress state.
    done()
}
