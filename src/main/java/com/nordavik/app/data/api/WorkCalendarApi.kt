/*
 * Declares the app's HTTP endpoints as a Retrofit interface, one suspend function per call. Each
 * function returns Response<T>, so an HTTP error status comes back as a Response the caller must
 * check, while a transport failure is thrown from the suspend call. Most calls take the token as
 * an Authorization header parameter that is sent exactly as passed, but the settings, email,
 * daily-report, quota and upload calls have no such parameter. Every path begins with "/", so
 * Retrofit resolves it against the root of the base URL's host, and request and response bodies
 * are converted by whatever converter the Retrofit instance was built with.
 */
package com.nordavik.app.data.api

import com.nordavik.app.data.model.AIChatRequest
import com.nordavik.app.data.model.AIChatResponse
import com.nordavik.app.data.model.AIChatSyncRequest
import com.nordavik.app.data.model.AIChatSyncResponse
import com.nordavik.app.data.model.AiContextResponse
import com.nordavik.app.data.model.AiMemoryItem
import com.nordavik.app.data.model.AiMemoryResponse
import com.nordavik.app.data.model.AiPersonaResponse
import com.nordavik.app.data.model.AiProfileResponse
import com.nordavik.app.data.model.CategoriesResponse
import com.nordavik.app.data.model.CategoryItemsResponse
import com.nordavik.app.data.model.CustomSectionInfo
import com.nordavik.app.data.model.CustomSectionSaveResponse
import com.nordavik.app.data.model.DailyReportConfigResponse
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.DayDigestResponse
import com.nordavik.app.data.model.EmailConfigRequest
import com.nordavik.app.data.model.EmailConfigResponse
import com.nordavik.app.data.model.EmailStatsRequest
import com.nordavik.app.data.model.EmailStatsResponse
import com.nordavik.app.data.model.HolidayResponse
import com.nordavik.app.data.model.ImageRecordResponse
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.app.data.model.LoginResponse
import com.nordavik.app.data.model.MediaTaskDeleteResponse
import com.nordavik.app.data.model.MediaTasksResponse
import com.nordavik.app.data.model.OkResponse
import com.nordavik.app.data.model.PendingAllResponse
import com.nordavik.app.data.model.PendingConfirmRequest
import com.nordavik.app.data.model.PendingConfirmResponse
import com.nordavik.app.data.model.PendingResponse
import com.nordavik.app.data.model.PomodoroAddResponse
import com.nordavik.app.data.model.PomodoroStatsResponse
import com.nordavik.app.data.model.QrLoginConfirmRequest
import com.nordavik.app.data.model.QrLoginConfirmResponse
import com.nordavik.app.data.model.ReprocessRequest
import com.nordavik.app.data.model.ReprocessResponse
import com.nordavik.app.data.model.SaveResponse
import com.nordavik.app.data.model.ScheduleListResponse
import com.nordavik.app.data.model.ScheduleSaveResponse
import com.nordavik.app.data.model.SearchResponse
import com.nordavik.app.data.model.SectionNicknamesResponse
import com.nordavik.app.data.model.SettingsResponse
import com.nordavik.app.data.model.TodoListResponse
import com.nordavik.app.data.model.TodoOverviewResponse
import com.nordavik.app.data.model.TodoSaveResponse
import com.nordavik.app.data.model.UpdateInfoResponse
import com.nordavik.app.data.model.UpdateLocationRequest
import com.nordavik.app.data.model.UpdateLocationResponse
import com.nordavik.app.data.model.VoiceRecordResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API 接口定义
 */
interface WorkCalendarApi {

    /**
     * Neither login nor register takes an Authorization header. Both send the same LoginRequest
     * body and decode LoginResponse, so the path is the only difference between them.
     */
    @POST("/api/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("/api/auth/register")
    suspend fun register(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * Retrofit inserts date as a URL-encoded path segment, so a "/" inside it is sent as %2F
     * rather than splitting the path. The token is sent verbatim, so any scheme prefix must
     * already be in the string.
     */
    @GET("/api/day/{date}")
    suspend fun getDayData(
        @Path("date") date: String,
        @Header("Authorization") token: String,
    ): Response<DayData>

    /**
     * year and month are Ints rendered with toString, so month 3 becomes the segment "3", not
     * "03". The body decodes as a map from string keys to DayData, and an empty JSON object gives
     * an empty map.
     */
    @GET("/api/month/{year}/{month}")
    suspend fun getMonthData(
        @Path("year") year: Int,
        @Path("month") month: Int,
        @Header("Authorization") token: String,
    ): Response<Map<String, DayData>>

    /**
     * Posts a SyncDayRequest for one date. The status query declared below takes no date, so its
     * answer is not scoped to the date synced here.
     */
    @POST("/api/day/{date}/sync")
    suspend fun syncDay(
        @Path("date") date: String,
        @Body request: SyncDayRequest,
        @Header("Authorization") token: String,
    ): Response<SyncDayResponse>

    /** 查询同步状态 */
    @GET("/api/sync/status")
    suspend fun getSyncStatus(
        @Header("Authorization") token: String,
    ): Response<SyncStatusResponse>

    @POST("/api/day/{date}/voice-record")
    @Multipart
    suspend fun voiceRecord(
        @Path("date") date: String,
        @Part file: MultipartBody.Part,
        @Header("Authorization") token: String,
    ): Response<VoiceRecordResponse>

    /**
     * Each element of files becomes its own part in one request, in list order. mode is added as a
     * separate part named "mode" from the given RequestBody, so an empty list sends only that
     * part.
     */
    @POST("/api/day/{date}/image-record")
    @Multipart
    suspend fun imageRecord(
        @Path("date") date: String,
        @Part files: List<MultipartBody.Part>,
        @Part("mode") mode: RequestBody,
        @Header("Authorization") token: String,
    ): Response<ImageRecordResponse>

    @GET("/api/todo")
    suspend fun getTodos(
        @Query("date") date: String?,
        @Query("section") section: String?,
        @Query("all_dates") allDates: Boolean?,
        @Query("include_done") includeDone: Boolean?,
        @Header("Authorization") token: String,
    ): Response<TodoListResponse>

    @POST("/api/todo")
    suspend fun addTodo(
        @Body body: TodoSaveBody,
        @Header("Authorization") token: String,
    ): Response<TodoSaveResponse>

    @PUT("/api/todo/{id}")
    suspend fun updateTodo(
        @Path("id") id: Int,
        @Body body: TodoUpdateBody,
        @Header("Authorization") token: String,
    ): Response<TodoSaveResponse>

    @DELETE("/api/todo/{id}")
    suspend fun deleteTodo(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
    ): Response<TodoSaveResponse>

    @POST("/api/todo/{id}/toggle")
    suspend fun toggleTodo(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
    ): Response<TodoSaveResponse>

    @GET("/api/todo/overview")
    suspend fun getTodoOverview(
        @Header("Authorization") token: String,
    ): Response<TodoOverviewResponse>

    /**
     * Same null rule as getTodos: a null date or section leaves that parameter out of the URL.
     */
    @GET("/api/schedule")
    suspend fun getSchedules(
        @Query("date") date: String?,
        @Query("section") section: String?,
        @Header("Authorization") token: String,
    ): Response<ScheduleListResponse>

    @POST("/api/schedule")
    suspend fun addSchedule(
        @Body body: ScheduleSaveBody,
        @Header("Authorization") token: String,
    ): Response<ScheduleSaveResponse>

    @PUT("/api/schedule/{id}")
    suspend fun updateSchedule(
        @Path("id") id: Int,
        @Body body: ScheduleUpdateBody,
        @Header("Authorization") token: String,
    ): Response<ScheduleSaveResponse>

    @DELETE("/api/schedule/{id}")
    suspend fun deleteSchedule(
        @Path("id") id: Int,
        @Header("Authorization") token: String,
    ): Response<ScheduleSaveResponse>

    /**
     * start and end are optional query bounds. Leaving both null sends no range parameters at all.
     */
    @GET("/api/stats/categories")
    suspend fun getCategories(
        @Query("start") start: String?,
        @Query("end") end: String?,
        @Header("Authorization") token: String,
    ): Response<CategoriesResponse>

    @GET("/api/stats/category-items")
    suspend fun getCategoryItems(
        @Query("category") category: String?,
        @Query("start") start: String?,
        @Query("end") end: String?,
        @Header("Authorization") token: String,
    ): Response<CategoryItemsResponse>

    /**
     * The keyword goes into the path, not the query, so Retrofit encodes it as a path segment: a
     * space becomes %20 and "/" becomes %2F.
     */
    @GET("/api/search/{keyword}")
    suspend fun search(
        @Path("keyword") keyword: String,
        @Header("Authorization") token: String,
    ): Response<SearchResponse>

    /**
     * Only this variant takes a date, and it drops the date when null. getPendingAll takes no
     * filter.
     */
    @GET("/api/plugin/pending")
    suspend fun getPendingItems(
        @Query("date") date: String?,
        @Header("Authorization") token: String,
    ): Response<PendingResponse>

    @GET("/api/plugin/pending/all")
    suspend fun getPendingAll(
        @Header("Authorization") token: String,
    ): Response<PendingAllResponse>

    @POST("/api/plugin/confirm")
    suspend fun confirmPending(
        @Body body: PendingConfirmRequest,
        @Header("Authorization") token: String,
    ): Response<PendingConfirmResponse>

    @POST("/api/plugin/discard")
    suspend fun discardPending(
        @Body body: Map<String, @JvmSuppressWildcards Any>,
        @Header("Authorization") token: String,
    ): Response<PendingConfirmResponse>

    @POST("/api/plugin/reprocess")
    suspend fun pluginReprocess(
        @Body body: ReprocessRequest,
        @Header("Authorization") token: String,
    ): Response<ReprocessResponse>

    /** 媒体记录确认 */
    @POST("/api/day/{date}/media-confirm")
    suspend fun mediaConfirm(
        @Path("date") date: String,
        @Body request: MediaConfirmRequest,
        @Header("Authorization") token: String,
    ): Response<ImageRecordResponse>

    /** 媒体预览识别 */
    @POST("/api/media-preview")
    suspend fun reparsePreview(
        @Body request: MediaPreviewRequest,
        @Header("Authorization") token: String,
    ): Response<MediaPreviewResponse>

    /** 媒体任务列表 */
    @GET("/api/media-tasks")
    suspend fun mediaTasks(
        @Query("date") date: String?,
        @Header("Authorization") token: String,
    ): Response<MediaTasksResponse>

    /**
     * taskId is path-encoded, and date is an optional query omitted when null, so the same task id
     * can be deleted with or without a date.
     */
    @DELETE("/api/media-tasks/{taskId}")
    suspend fun deleteMediaTask(
        @Path("taskId") taskId: String,
        @Query("date") date: String?,
        @Header("Authorization") token: String,
    ): Response<MediaTaskDeleteResponse>

    /**
     * This signature has no Authorization parameter, so no token is attached by this declaration.
     * The same holds for uploadImage below.
     */
    @POST("/api/user/media/cleanup")
    suspend fun cleanupUserMedia(
        @Body body: MediaCleanupRequest,
    ): Response<MediaCleanupResponse>

    /** 扫码登录确认 */
    @POST("/api/plugin/qrlogin/confirm")
    suspend fun qrloginConfirm(
        @Body body: QrLoginConfirmRequest,
        @Header("Authorization") token: String,
    ): Response<QrLoginConfirmResponse>

    /** 上传图片 */
    @POST("/api/upload-image")
    @Multipart
    suspend fun uploadImage(
        @Part file: MultipartBody.Part,
    ): Response<UploadImageResponse>

    /**
     * From here through the daily-report calls, most declarations take no token parameter. Any
     * credentials they need are not supplied by these signatures.
     */
    @GET("/api/settings")
    suspend fun getSettings(): Response<SettingsResponse>

    @PUT("/api/settings")
    suspend fun updateSettings(@Body body: Map<String, String>): Response<SettingsResponse>

    // --- 自定义板块 ---
    @GET("/api/settings/custom_sections")
    suspend fun getCustomSections(): Response<List<CustomSectionInfo>>

    @POST("/api/settings/custom_sections")
    suspend fun saveCustomSection(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CustomSectionSaveResponse>

    /**
     * The key is URL-encoded into the path. The reply decodes as OkResponse rather than the save
     * response type.
     */
    @DELETE("/api/settings/custom_sections/{key}")
    suspend fun deleteCustomSection(@Path("key") key: String): Response<OkResponse>

    // --- 板块昵称 ---
    @GET("/api/settings/section_nicknames")
    suspend fun getSectionNicknames(): Response<Map<String, String>>

    /**
     * Sends the whole nickname map as the body. The GET for the same path returns a plain
     * Map<String, String>, while this PUT decodes SectionNicknamesResponse.
     */
    @PUT("/api/settings/section_nicknames")
    suspend fun saveSectionNicknames(@Body body: Map<String, String>): Response<SectionNicknamesResponse>

    /** 反馈提交 */
    @POST("/api/feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): Response<FeedbackResponse>

    /** 版本更新 */
    @GET("/api/update/latest")
    suspend fun getLatestUpdate(@Query("from_version") fromVersion: String? = null): Response<UpdateInfoResponse>

    /** 节假日查询 */
    @GET("/api/holiday/{year}")
    suspend fun getHolidays(@Path("year") year: Int): Response<HolidayResponse>

    // --- 番茄钟 ---
    @GET("/api/pomodoro/stats")
    suspend fun getPomodoroStats(
        @Query("date") date: String?,
        @Query("daily") daily: Boolean?,
        @Header("Authorization") token: String,
    ): Response<PomodoroStatsResponse>

    /**
     * Unlike most methods here, the body and the token sit on one line. The token is still the
     * Authorization header, sent verbatim.
     */
    @POST("/api/pomodoro")
    suspend fun addPomodoro(@Body body: PomodoroBody, @Header("Authorization") token: String): Response<PomodoroAddResponse>

    // --- 快速修改 ---
    @POST("/api/day/{date}/item")
    suspend fun addItem(
        @Path("date") date: String,
        @Body request: AddItemRequest,
        @Header("Authorization") token: String,
    ): Response<ModifyItemResponse>

    /**
     * Addresses an item by type and an integer position. updateItemByUuid uses the identical URL
     * template with a uuid string in the last slot, so the two requests differ only in the text of
     * that segment, for example "2" versus a uuid.
     */
    @PUT("/api/day/{date}/item/{type}/{index}")
    suspend fun updateItem(
        @Path("date") date: String,
        @Path("type") type: String,
        @Path("index") index: Int,
        @Body request: AddItemRequest,
        @Header("Authorization") token: String,
    ): Response<ModifyItemResponse>

    /**
     * Same path shape as updateItem but as a DELETE with no body. deleteItemByUuid mirrors it with
     * a uuid in the last segment.
     */
    @DELETE("/api/day/{date}/item/{type}/{index}")
    suspend fun deleteItem(
        @Path("date") date: String,
        @Path("type") type: String,
        @Path("index") index: Int,
        @Header("Authorization") token: String,
    ): Response<ModifyItemResponse>

    /**
     * Posts an AiRecordRequest for one date and decodes its own AiRecordResponse, not the
     * ModifyItemResponse used by the item edit calls.
     */
    @POST("/api/day/{date}/ai-record")
    suspend fun aiRecord(
        @Path("date") date: String,
        @Body request: AiRecordRequest,
        @Header("Authorization") token: String,
    ): Response<AiRecordResponse>

    // --- AI 模板 ---
    @GET("/api/ai/templates")
    suspend fun getAiTemplates(
        @Query("category") category: String? = null,
        @Header("Authorization") token: String,
    ): Response<AiTemplateListResponse>

    @POST("/api/ai/templates")
    suspend fun createAiTemplate(
        @Body body: AiTemplateSaveRequest,
        @Header("Authorization") token: String,
    ): Response<AiTemplateSaveResponse>

    /**
     * Create and update share AiTemplateSaveRequest, and update names the template by a string id.
     * getAiTemplates above puts its defaulted category before the token, so a caller who omits
     * category must pass the token by name.
     */
    @PUT("/api/ai/templates/{id}")
    suspend fun updateAiTemplate(
        @Path("id") id: String,
        @Body body: AiTemplateSaveRequest,
        @Header("Authorization") token: String,
    ): Response<AiTemplateSaveResponse>

    @DELETE("/api/ai/templates/{id}")
    suspend fun deleteAiTemplate(
        @Path("id") id: String,
        @Header("Authorization") token: String,
    ): Response<AiTemplateSaveResponse>

    /**
     * The literal "active" segment and getAiTemplate's {id} template are separate methods. Calling
     * getAiTemplate with id "active" would produce exactly this URL.
     */
    @GET("/api/ai/templates/active")
    suspend fun getActiveAiTemplate(@Header("Authorization") token: String): Response<AiTemplateDetail>

    @GET("/api/ai/templates/{id}")
    suspend fun getAiTemplate(
        @Path("id") id: String,
        @Header("Authorization") token: String,
    ): Response<AiTemplateDetail>

    // --- 邮箱 ---
    @GET("/api/email/config")
    suspend fun getEmailConfig(): Response<EmailConfigResponse>

    /**
     * PUT to the same path that getEmailConfig reads, but the reply decodes as SaveResponse rather
     * than EmailConfigResponse.
     */
    @PUT("/api/email/config")
    suspend fun setEmailConfig(@Body body: EmailConfigRequest): Response<SaveResponse>

    /**
     * This POST has no body, so Retrofit sends an empty one, and the reply is EmailStatsResponse.
     * reportEmailStats, below, sends stats up instead.
     */
    @POST("/api/email/fetch")
    suspend fun fetchEmailStats(): Response<EmailStatsResponse>

    /** 上报邮件统计 */
    @POST("/api/email/stats")
    suspend fun reportEmailStats(@Body body: EmailStatsRequest): Response<SaveResponse>

    // --- 日报 ---
    /** 日报预览 */
    @POST("/api/daily-report/preview")
    suspend fun previewDailyReport(@Body request: DailyReportPreviewRequest): Response<DailyReportPreviewResponse>

    /**
     * PUT and GET share this path and both decode DailyReportConfigResponse. The save uses
     * DailyReportSaveRequest as its body.
     */
    @PUT("/api/auth/me/daily-report")
    suspend fun setMyDailyReportConfig(@Body body: DailyReportSaveRequest): Response<DailyReportConfigResponse>

    /**
     * PUT and GET on one path, both decoding MyApiKeyResponse.
     */
    @PUT("/api/auth/me/api-key")
    suspend fun setMyApiKey(@Body request: MyApiKeyRequest): Response<MyApiKeyResponse>

    @GET("/api/auth/me/api-key")
    suspend fun getMyApiKey(): Response<MyApiKeyResponse>

    @GET("/api/auth/me/daily-report")
    suspend fun getMyDailyReportConfig(): Response<DailyReportConfigResponse>

    @PUT("/api/daily-report/token")
    suspend fun setReportToken(@Body request: ReportTokenRequest): Response<DailyReportSimpleResponse>

    @GET("/api/daily-report/docs")
    suspend fun getDailyReportDocs(): Response<DailyReportDocsResponse>

    /**
     * Adding a doc decodes DailyReportDocsResponse, the same type as the list call, while update,
     * activate and delete decode DailyReportSimpleResponse.
     */
    @POST("/api/daily-report/docs")
    suspend fun addDailyReportDoc(@Body request: DailyReportDocRequest): Response<DailyReportDocsResponse>

    @PUT("/api/daily-report/docs/{docId}")
    suspend fun updateDailyReportDoc(
        @Path("docId") docId: String,
        @Body request: DailyReportDocRequest,
    ): Response<DailyReportSimpleResponse>

    /**
     * This POST has no body, so the docId in the path is the whole request. docId is URL-encoded
     * as a segment.
     */
    @POST("/api/daily-report/docs/{docId}/active")
    suspend fun setDailyReportDocActive(@Path("docId") docId: String): Response<DailyReportSimpleResponse>

    @DELETE("/api/daily-report/docs/{docId}")
    suspend fun deleteDailyReportDoc(@Path("docId") docId: String): Response<DailyReportSimpleResponse>

    // --- AI Key 策略 ---
    @PUT("/api/settings/ai-key")
    suspend fun setKeyPolicy(@Body request: KeyPolicyRequest): Response<KeyPolicyResponse>

    /**
     * Reads the policy set by the PUT above on the same path, and both decode KeyPolicyResponse.
     */
    @GET("/api/settings/ai-key")
    suspend fun getKeyPolicy(): Response<KeyPolicyResponse>

    // --- AI 余额 ---
    @GET("/api/ai/balance")
    suspend fun getAiBalance(): Response<AiBalanceResponse>

    // --- AI 上下文 + 聊天同步 ---
    @GET("/api/settings/ai-context")
    suspend fun aiContext(@Header("Authorization") token: String): Response<AiContextResponse>

    @GET("/api/ai/chat/sync")
    suspend fun aiChatSyncGet(@Header("Authorization") token: String): Response<AIChatSyncResponse>

    /**
     * Same path as aiChatSyncGet. The method and body decide between reading and posting, and both
     * decode AIChatSyncResponse.
     */
    @POST("/api/ai/chat/sync")
    suspend fun aiChatSyncPost(
        @Body body: AIChatSyncRequest,
        @Header("Authorization") token: String,
    ): Response<AIChatSyncResponse>

    // --- 日摘要 ---
    @GET("/api/day/{date}/digest")
    suspend fun getDayDigest(
        @Path("date") date: String,
        @Query("refresh") refresh: String?,
        @Header("Authorization") token: String,
    ): Response<DayDigestResponse>

    // 用户偏好 + AI 个性设置
    @GET("/api/settings/ai-profile")
    suspend fun getAiProfile(@Header("Authorization") token: String): Response<AiProfileResponse>
    /**
     * The profile is sent as a string-to-string map, and the reply decodes as AiProfileResponse,
     * the same type getAiProfile returns.
     */
    @PUT("/api/settings/ai-profile")
    suspend fun saveAiProfile(
        @Body body: Map<String, @JvmSuppressWildcards String>,
        @Header("Authorization") token: String,
    ): Response<AiProfileResponse>

    @GET("/api/settings/ai-persona")
    suspend fun getAiPersona(@Header("Authorization") token: String): Response<AiPersonaResponse>
    /**
     * Mirrors saveAiProfile: a string map body and the same response type as its GET.
     */
    @PUT("/api/settings/ai-persona")
    suspend fun saveAiPersona(
        @Body body: Map<String, @JvmSuppressWildcards String>,
        @Header("Authorization") token: String,
    ): Response<AiPersonaResponse>

    /**
     * Posts an AIChatRequest with the caller's token and decodes AIChatResponse. This is separate
     * from the chat sync calls above.
     */
    @POST("/api/ai/chat")
    suspend fun aiChat(
        @Body body: AIChatRequest,
        @Header("Authorization") token: String,
    ): Response<AIChatResponse>

    @GET("/api/settings/ai-memory")
    suspend fun getAiMemory(@Header("Authorization") token: String): Response<AiMemoryResponse>

    @PUT("/api/settings/ai-memory")
    suspend fun saveAiMemory(
        @Body body: Map<String, @JvmSuppressWildcards List<AiMemoryItem>>,
        @Header("Authorization") token: String,
    ): Response<AiMemoryResponse>

    // --- 按 UUID 更新条目 ---
    @PUT("/api/day/{date}/item/{type}/{uuid}")
    suspend fun updateItemByUuid(
        @Path("date") date: String,
        @Path("type") type: String,
        @Path("uuid") uuid: String,
        @Body request: AddItemRequest,
        @Header("Authorization") token: String,
    ): Response<ModifyItemResponse>

    // --- 日报 bridge 状态与填报 ---
    @GET("/api/daily-report/status")
    suspend fun dailyReportBridgeStatus(): Response<DailyReportBridgeStatus>

    @POST("/api/daily-report/rule-text")
    suspend fun getRuleText(@Body request: DailyReportRuleTextRequest): Response<DailyReportRuleTextResponse>

    @POST("/api/daily-report/fill")
    suspend fun fillDailyReport(@Body request: DailyReportFillRequest): Response<DailyReportFillResponse>

    /**
     * If the caller omits limit, Kotlin's default sends limit=30. Because the parameter is a
     * non-null Int, the query is always present in the URL.
     */
    @GET("/api/daily-report/auto-fill/history")
    suspend fun getAutoFillHistory(@Query("limit") limit: Int = 30): Response<AutoFillHistoryResponse>

    /**
     * Sends an UpdateLocationRequest for one date with the caller's token, and decodes
     * UpdateLocationResponse.
     */
    @PUT("/api/day/{date}/location")
    suspend fun updateDayLocation(
        @Path("date") date: String,
        @Body body: UpdateLocationRequest,
        @Header("Authorization") token: String,
    ): Response<UpdateLocationResponse>

    // --- 移动条目 ---
    @POST("/api/day/{date}/move")
    suspend fun moveItem(
        @Path("date") date: String,
        @Body body: MoveItemRequest,
        @Header("Authorization") token: String,
    ): Response<ModifyItemResponse>

    // --- 用户额度查询 ---
    @GET("/api/user/quota")
    suspend fun getUserQuota(): Response<UserQuotaResponse>

    // --- 按 UUID 删除条目 ---
    @DELETE("/api/day/{date}/item/{type}/{uuid}")
    suspend fun deleteItemByUuid(
        @Path("date") date: String,
        @Path("type") type: String,
        @Path("uuid") uuid: String,
        @Header("Authorization") token: String,
    ): Response<ModifyItemResponse>

    // --- 找回密码：发送验证码、校验验证码、重设密码 ---
    @POST("/api/auth/forgot-password")
    suspend fun forgotPassword(@Body request: PasswordResetRequest): Response<LoginResponse>

    /**
     * forgotPassword, verifyResetCode and resetPassword all send PasswordResetRequest and decode
     * LoginResponse, so only the endpoint called tells the steps apart.
     */
    @POST("/api/auth/verify-code")
    suspend fun verifyResetCode(@Body request: PasswordResetRequest): Response<LoginResponse>

    /**
     * Like the other two reset steps, this takes no Authorization header.
     */
    @POST("/api/auth/reset-password")
    suspend fun resetPassword(@Body request: PasswordResetRequest): Response<LoginResponse>
}
