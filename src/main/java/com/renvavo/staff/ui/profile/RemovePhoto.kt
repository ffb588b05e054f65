/*
 * Deletes the profile photo through the repository and reports the result as a toast.
 */
package com.renvavo.staff.ui.profile

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.repo.StaffRepository

internal suspend fun removePhoto(repo: StaffRepository, ctx: Context,
                                 tick: MutableIntState,
                                 busy: MutableState<Boolean>) {
    when (val r = repo.deletePhoto()) {
        is ApiResult.Ok -> { toast(ctx, "Photo removed"); tick.intValue++ }
        is ApiResult.Failed -> toast(ctx, r.message)
        ApiResult.Offline -> toast(ctx, DeviceInfo.offlineMessage(ctx))
    }
    // This is cleared after every result branch, so busy is reset whichever result comes back.
    busy.value = false
}
