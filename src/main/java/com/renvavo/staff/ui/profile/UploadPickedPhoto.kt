/*
 * Shrinks the picked image with shrinkPhoto on the IO dispatcher, uploads the bytes through the
 * repository, and reports the result as a toast.
 */
package com.renvavo.staff.ui.profile

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.repo.StaffRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadPickedPhoto(repo: StaffRepository, ctx: Context, uri: Uri,
                                       busy: MutableState<Boolean>,
                                       tick: MutableIntState) {
    // Any failure while reading or shrinking the picked image yields null
    val jpeg = withContext(Dispatchers.IO) { runCatching { shrinkPhoto(ctx, uri) }.getOrNull() }
    // Busy is cleared before the early return, so a failed read leaves no spinner and no upload is
    // attempted.
    if (jpeg == null) { busy.value = false; toast(ctx, "Couldn't read that photo."); return }
    when (val r = repo.uploadPhoto(jpeg)) {
        is ApiResult.Ok -> { toast(ctx, "Photo updated"); tick.intValue++ }
        is ApiResult.Failed -> toast(ctx, r.message)
        ApiResult.Offline -> toast(ctx, DeviceInfo.offlineMessage(ctx))
    }
    // This is reached after every upload result and resets busy for the caller.
    busy.value = false
}
