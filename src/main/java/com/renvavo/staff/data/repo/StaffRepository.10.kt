package com.renvavo.staff.data.repo

import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.dto.AppPermissionsDto
import com.renvavo.staff.data.remote.dto.ChangePasswordRequest
import com.renvavo.staff.data.remote.dto.FeatureDto
import com.renvavo.staff.data.remote.dto.LeadPermsDto
import com.renvavo.staff.data.remote.dto.MonthAttendanceDto
import com.renvavo.staff.data.remote.dto.OkResponse
import com.renvavo.staff.data.remote.dto.PhotoResponse
import com.renvavo.staff.data.remote.dto.PunchSummaryDto
import com.renvavo.staff.data.remote.dto.ReportDto
import com.renvavo.staff.data.remote.dto.SalaryResponse
import com.renvavo.staff.data.remote.dto.TodayDto
import kotlinx.coroutines.flow.MutableStateFlow

class StaffRepository(
    private val api: StaffApi,
) {
    /**
     * Holds the current feature permissions. Only report() in this class narrows them.
     */
    private val _access = MutableStateFlow(NO_ACCESS)

    // ========================================================================
    // Profile photo, password and monthly attendance
    // ========================================================================

    suspend fun deletePhoto(): ApiResult<PhotoResponse> {
        val r = call { api.deletePhoto() }
        // The refresh runs only after a successful delete. A failed call is returned as it is,
        // with local state left untouched.
        if (r is ApiResult.Ok) refresh(false)
        return r
    }

    /**
     * Null values are passed into the request unchecked, so any validation happens on the server.
     */
    suspend fun changePassword(current: String?, newPassword: String?): ApiResult<OkResponse> =
        call { api.changePassword(ChangePasswordRequest(current, newPassword)) }

    suspend fun myAttendance(month: String?): ApiResult<MonthAttendanceDto> =
        call { api.myAttendance(month) }

    // ========================================================================
    // Module data
    // ========================================================================

    suspend fun mySalary(): ApiResult<SalaryResponse> = call { api.mySalary() }

    // A denied report call switches the reports feature off locally.
    suspend fun report(from: String?, to: String?): ApiResult<ReportDto> =
        call { api.report(from, to) }
            .also { r ->
                if (r is ApiResult.Failed && r.code == "REPORTS_ACCESS_DENIED")
                    // Only the reports entry is replaced, and the other features keep their
                    // current values. The next write to _access can turn reports back on.
                    _access.value = _access.value.copy(
                        reports = FeatureDto(false)
                    )
            }

    // ========================================================================
    // Outcomes
    // ========================================================================

    sealed interface PunchOutResult {
        data class Completed(val summary: PunchSummaryDto?, val today: TodayDto) : PunchOutResult
        data object SavedOffline : PunchOutResult
        data class Failed(val message: String) : PunchOutResult
    }

    enum class SyncOutcome { Done, Retry, Stopped }

    companion object {
        /**
         * Every lead permission is false here, for use where lead rights are absent.
         */
        val NO_LEADS = LeadPermsDto(
            view = false, create = false, edit = false, delete = false, merge = false,
            transfer = false, convert = false, explore = false, export = false, import = false,
        )
        val NO_ACCESS = AppPermissionsDto()
    }
}
