/*
 * Saves name and phone edits, sending only fields that differ from the loaded profile p, then
 * reports the result as a toast.
 */
package com.renvavo.staff.ui.profile

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.dto.MyProfileDto
import com.renvavo.staff.data.repo.StaffRepository

internal suspend fun saveProfile(repo: StaffRepository, name: String, phone: String, ctx: Context,
                                 done: () -> Unit, p: MyProfileDto,
                                 showEdit: MutableState<Boolean>,
                                 tick: MutableIntState) {
    // Unchanged fields become null. For example, " Front desk " trims to "Front desk", which
    // equals p.name, so null is passed.
    val newName = name.trim().takeIf { it != p.name }
    // A null stored phone compares as empty, so a blank entry against it also yields null.
    val newPhone = phone.trim().takeIf { it != (p.phone ?: "") }
    when (val r = repo.updateMe(newName, newPhone)) {
        is ApiResult.Ok -> { toast(ctx, "Profile updated"); showEdit.value = false; tick.intValue++ }
        is ApiResult.Failed -> toast(ctx, r.message)
        ApiResult.Offline -> toast(ctx, DeviceInfo.offlineMessage(ctx))
    }
    // This runs after every result branch.
    done()
}
