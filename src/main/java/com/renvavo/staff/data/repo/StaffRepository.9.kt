package com.renvavo.staff.data.repo

import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.dto.ApproveTaskRequest
import com.renvavo.staff.data.remote.dto.CommentRequest
import com.renvavo.staff.data.remote.dto.MeResponse
import com.renvavo.staff.data.remote.dto.OkResponse
import com.renvavo.staff.data.remote.dto.PhotoResponse
import com.renvavo.staff.data.remote.dto.TaskDetailResponse
import com.renvavo.staff.data.remote.dto.TaskStatusRequest
import com.renvavo.staff.data.remote.dto.TaskStatusResponse
import com.renvavo.staff.data.remote.dto.UpdateProfileRequest
import com.renvavo.staff.data.remote.dto.UpdateProfileResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class StaffRepository(private val api: StaffApi) {

    suspend fun task(id: String): ApiResult<TaskDetailResponse> = tasksCall({ it.permissions }) { api.task(id) }

    suspend fun setTaskStatus(id: String, status: String): ApiResult<TaskStatusResponse> =
        tasksCall({ null }) { api.taskStatus(id, TaskStatusRequest(status)) }

    suspend fun commentTask(id: String, text: String): ApiResult<OkResponse> =
        tasksCall({ null }) { api.taskComment(id, CommentRequest(text)) }

    suspend fun approveTask(id: String, action: String, comment: String): ApiResult<OkResponse> =
        tasksCall({ (it as? OkResponse)?.permissions }) {
            api.approveTask(id, ApproveTaskRequest(action, comment))
        }

    suspend fun me(): ApiResult<MeResponse> = call { api.me() }

    suspend fun updateMe(name: String, phone: String): ApiResult<UpdateProfileResponse> {
        val result = call { api.updateMe(UpdateProfileRequest(name, phone)) }
        // Refresh runs only after a successful update; on failure the result is returned without
        // refreshing.
        if (result is ApiResult.Ok) refresh(false)
        return result
    }

    suspend fun uploadPhoto(jpeg: ByteArray): ApiResult<PhotoResponse> {
        val result = call {
            // The bytes go out as given under field "photo" with type image/jpeg; nothing checks
            // they are JPEG.
            val part = MultipartBody.Part.createFormData(
                "photo", "photo.jpg",
                jpeg.toRequestBody("image/jpeg".toMediaType())
            )
            api.uploadPhoto(part)
        }
        if (result is ApiResult.Ok) refresh(false)
        return result
    }
}
