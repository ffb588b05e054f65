/*
 * Declares the staff backend's HTTP endpoints as suspend functions for Retrofit, grouped by auth,
 * profile, attendance, location tracking, push registration, leads, tasks and reports. Each method
 * returns the decoded response body directly on a 2xx. On any other status, Retrofit's suspend
 * support throws an HttpException rather than returning. Paths carry no leading slash, so Retrofit
 * resolves them against the client's base URL. Every call is a suspend function, so it must run
 * inside a coroutine, usually wrapped by apiCall.
 */
package com.renvavo.staff.data.remote

import com.renvavo.staff.data.remote.dto.ApproveTaskRequest
import com.renvavo.staff.data.remote.dto.ChangePasswordRequest
import com.renvavo.staff.data.remote.dto.CommentRequest
import com.renvavo.staff.data.remote.dto.CreateLeadRequest
import com.renvavo.staff.data.remote.dto.CreateLeadResponse
import com.renvavo.staff.data.remote.dto.CreateTaskRequest
import com.renvavo.staff.data.remote.dto.CreateTaskResponse
import com.renvavo.staff.data.remote.dto.FollowUpRequest
import com.renvavo.staff.data.remote.dto.GoogleLoginRequest
import com.renvavo.staff.data.remote.dto.HistoryResponse
import com.renvavo.staff.data.remote.dto.HomeSummaryDto
import com.renvavo.staff.data.remote.dto.LeadDetailResponse
import com.renvavo.staff.data.remote.dto.LeadUpdateRequest
import com.renvavo.staff.data.remote.dto.LeadsMetaDto
import com.renvavo.staff.data.remote.dto.LeadsPageDto
import com.renvavo.staff.data.remote.dto.LocationHistoryResponse
import com.renvavo.staff.data.remote.dto.LoginRequest
import com.renvavo.staff.data.remote.dto.LoginResponse
import com.renvavo.staff.data.remote.dto.MeResponse
import com.renvavo.staff.data.remote.dto.MonthAttendanceDto
import com.renvavo.staff.data.remote.dto.OkResponse
import com.renvavo.staff.data.remote.dto.PhotoResponse
import com.renvavo.staff.data.remote.dto.ProfileResponse
import com.renvavo.staff.data.remote.dto.PunchInResponse
import com.renvavo.staff.data.remote.dto.PunchOutResponse
import com.renvavo.staff.data.remote.dto.PunchRequest
import com.renvavo.staff.data.remote.dto.PushTokenRequest
import com.renvavo.staff.data.remote.dto.RemarkRequest
import com.renvavo.staff.data.remote.dto.ReportDto
import com.renvavo.staff.data.remote.dto.SalaryResponse
import com.renvavo.staff.data.remote.dto.SyncRequest
import com.renvavo.staff.data.remote.dto.SyncResponse
import com.renvavo.staff.data.remote.dto.TaskDetailResponse
import com.renvavo.staff.data.remote.dto.TaskMetaDto
import com.renvavo.staff.data.remote.dto.TaskStatusRequest
import com.renvavo.staff.data.remote.dto.TaskStatusResponse
import com.renvavo.staff.data.remote.dto.TasksPageDto
import com.renvavo.staff.data.remote.dto.TodayDto
import com.renvavo.staff.data.remote.dto.TrackingEventRequest
import com.renvavo.staff.data.remote.dto.UpdateProfileRequest
import com.renvavo.staff.data.remote.dto.UpdateProfileResponse

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Mobile backend endpoints. Non-2xx responses surface as exceptions that are mapped in [apiCall].
 */
interface StaffApi {
    // ── Auth ──
    @POST("mobile/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    /** Google ID token sign-in. */
    @POST("mobile/login/google")
    suspend fun loginGoogle(@Body body: GoogleLoginRequest): LoginResponse

    /**
     * Sends no request body and takes no parameters, so the call carries nothing beyond what the
     * HTTP client attaches to every request.
     */
    @POST("mobile/logout")
    suspend fun logout(): OkResponse

    // ── Profile ──
    @GET("mobile/me")
    suspend fun me(): MeResponse

    // ── Home · profile · attendance · salary ──
    @GET("mobile/home")
    suspend fun home(): HomeSummaryDto

    /**
     * Uses a different path and response type from me(), so the two calls return separately shaped
     * data.
     */
    @GET("mobile/profile")
    suspend fun profile(): ProfileResponse

    /**
     * Shares the mobile/me path with me(); only the PUT method separates the update from the read.
     */
    @PUT("mobile/me")
    suspend fun updateMe(@Body body: UpdateProfileRequest): UpdateProfileResponse

    /**
     * The passwords travel in the JSON body rather than as query parameters, so they never appear
     * in the request URL.
     */
    @POST("mobile/me/password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): OkResponse

    /** Multipart profile photo upload. */
    @Multipart
    @POST("mobile/me/photo")
    suspend fun uploadPhoto(@Part photo: MultipartBody.Part): PhotoResponse

    /**
     * Same path as uploadPhoto but with DELETE and no body; both return PhotoResponse.
     */
    @DELETE("mobile/me/photo")
    suspend fun deletePhoto(): PhotoResponse

    /**
     * Retrofit drops a query parameter whose value is null, so month = null requests plain
     * mobile/me/attendance with no month filter.
     */
    @GET("mobile/me/attendance")
    suspend fun myAttendance(@Query("month") month: String?): MonthAttendanceDto

    /**
     * Takes no parameters, so the request has no filter and returns whatever SalaryResponse the
     * server sends for this user.
     */
    @GET("mobile/me/salary")
    suspend fun mySalary(): SalaryResponse

    // ── Attendance ──
    @GET("mobile/attendance/today")
    suspend fun today(): TodayDto

    /**
     * Punch-in and punch-out send the same PunchRequest type but decode into different response
     * types.
     */
    @POST("mobile/attendance/punch-in")
    suspend fun punchIn(@Body body: PunchRequest): PunchInResponse

    /**
     * Posts to its own path with the same PunchRequest body type as punchIn and decodes into
     * PunchOutResponse.
     */
    @POST("mobile/attendance/punch-out")
    suspend fun punchOut(@Body body: PunchRequest): PunchOutResponse

    /** Tasks list. */
    @GET("mobile/tasks")
    suspend fun tasks(
        @Query("search") search: String?,
        @Query("filter") filter: String?,
        @Query("assigned") assigned: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): TasksPageDto

    // ── GPS + tracking ──
    @GET("mobile/attendance/history")
    suspend fun history(@Query("from") from: String, @Query("to") to: String): HistoryResponse

    /**
     * date is non-nullable, so unlike the optional filters elsewhere it is always sent.
     */
    @GET("mobile/location/history")
    suspend fun locationHistory(@Query("date") date: String): LocationHistoryResponse

    /**
     * Returns only OkResponse, so a caller learns whether the event was accepted but gets no data
     * back.
     */
    @POST("mobile/tracking/event")
    suspend fun trackingEvent(@Body body: TrackingEventRequest): OkResponse

    /** Batch GPS sync. */
    @POST("mobile/location/sync")
    suspend fun syncLocations(@Body body: SyncRequest): SyncResponse

    /** Push device token registration. */
    @POST("mobile/push/register")
    suspend fun pushRegister(@Body body: PushTokenRequest): OkResponse

    /**
     * Takes no body, unlike pushRegister, so the request names no device token.
     */
    @POST("mobile/push/unregister")
    suspend fun pushUnregister(): OkResponse

    // ── Leads · tasks · reports · meta ──
    // Leads
    @GET("mobile/leads/meta")
    suspend fun leadsMeta(): LeadsMetaDto

    /**
     * The nullable filters and view are left out of the URL when null; page and limit are non-null
     * Ints and always sent. Example: search = null, stage = "new", page = 1, limit = 20 sends
     * stage=new&page=1&limit=20.
     */
    @GET("mobile/leads")
    suspend fun leads(
        @Query("search") search: String?,
        @Query("stage") stage: String?,
        @Query("follow_up") followUp: String?,
        @Query("assigned") assigned: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("view") view: String? = null,
    ): LeadsPageDto

    /**
     * Retrofit URL-encodes path values by default, so an id of "a/b" becomes a%2Fb and stays a
     * single path segment.
     */
    @GET("mobile/leads/{id}")
    suspend fun lead(@Path("id") id: String): LeadDetailResponse

    /**
     * Returns CreateLeadResponse, unlike the per-lead writes below, which return only OkResponse.
     */
    @POST("mobile/leads")
    suspend fun createLead(@Body body: CreateLeadRequest): CreateLeadResponse

    /**
     * id selects the lead in the path, and the changed fields travel in the body.
     */
    @PUT("mobile/leads/{id}")
    suspend fun updateLead(@Path("id") id: String, @Body body: LeadUpdateRequest): OkResponse

    /**
     * Each per-lead write puts the lead id in the path and its payload in the body.
     */
    @POST("mobile/leads/{id}/remarks")
    suspend fun addRemark(@Path("id") id: String, @Body body: RemarkRequest): OkResponse

    /**
     * Same id-in-path pattern as addRemark, posted to the follow-up sub-path.
     */
    @POST("mobile/leads/{id}/follow-up")
    suspend fun followUp(@Path("id") id: String, @Body body: FollowUpRequest): OkResponse

    // Tasks (detail/status/approve/comment/meta/create)
    @GET("mobile/tasks/meta")
    suspend fun taskMeta(): TaskMetaDto

    /**
     * An id of "meta" yields the same URL as taskMeta(), mobile/tasks/meta.
     */
    @GET("mobile/tasks/{id}")
    suspend fun task(@Path("id") id: String): TaskDetailResponse

    /**
     * Unlike approveTask and taskComment, which return only OkResponse, this decodes a
     * TaskStatusResponse.
     */
    @POST("mobile/tasks/{id}/status")
    suspend fun taskStatus(@Path("id") id: String, @Body body: TaskStatusRequest): TaskStatusResponse

    /**
     * The approval payload goes in the body and the task id in the path.
     */
    @POST("mobile/tasks/{id}/approve")
    suspend fun approveTask(@Path("id") id: String, @Body body: ApproveTaskRequest): OkResponse

    /**
     * Posts to the comments sub-path of the task named by id.
     */
    @POST("mobile/tasks/{id}/comments")
    suspend fun taskComment(@Path("id") id: String, @Body body: CommentRequest): OkResponse

    /**
     * Shares the mobile/tasks path with the tasks() list call; POST here creates a task instead of
     * listing them.
     */
    @POST("mobile/tasks")
    suspend fun createTask(@Body body: CreateTaskRequest): CreateTaskResponse

    // Reports
    @GET("mobile/reports/me")
    suspend fun report(@Query("from") from: String?, @Query("to") to: String?): ReportDto
}
