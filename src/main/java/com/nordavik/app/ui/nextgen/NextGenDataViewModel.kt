/*
 * Keeps the day timeline, per-month caches and AI settings for a work-log screen, publishing each
 * as a StateFlow. A day load fetches one date's DayData, flattens it through mapDayToItems into
 * sorted WorkCardItem rows and stores them in UiState. A month load fetches a whole month once and
 * fills three caches: raw DayData for range views, per-list counts, and a flat date-to-total map
 * for calendar dots. Write actions (add, media confirm, detail update) call the server and then
 * re-run loadToday, so the timeline is refreshed from the server and not patched locally. AI key
 * mode, personal key and profile text are kept in one SharedPreferences file under fixed keys.
 */
package com.nordavik.app.ui.nextgen

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.MediaConfirmRequest
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.WorkItem
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import com.nordavik.app.viewmodel.localDeepSeekBalance
import com.nordavik.app.viewmodel.localDeepSeekRecognize
import com.nordavik.app.viewmodel.readAiProfileForPrompt
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Next-Gen 数据层 ViewModel。
 * - 选中日 today 列表 → [WorkCardItem] 时间轴。
 * - 月视图打点用的 per-day counts。
 * - 提供 addWorkItem / loadToday / loadMonth 等动作。
 */
class NextGenDataViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Source of the bearer token; every network action reads it at call time, so a logout or a new
     * login takes effect on the next call without rebuilding the ViewModel.
     */
    internal val tokenManager = TokenManager(application)
    // ── 状态 ──────────────────────────────────────────────────────────
    private val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate
    /**
     * Keyed by month so that several months can stay cached at once; a month present here is
     * treated as loaded by ensureMonthsLoaded.
     */
    internal val _monthData = MutableStateFlow<Map<YearMonth, Map<LocalDate, MonthDay>>>(emptyMap())
    val monthData: StateFlow<Map<YearMonth, Map<LocalDate, MonthDay>>> = _monthData

    // 区间多日时间轴：YearMonth -> (日期 -> DayData)。
    // 与 _monthData（仅打点计数，无列表）分开缓存，互不污染。
    internal val _monthRawData = MutableStateFlow<Map<YearMonth, Map<LocalDate, DayData>>>(emptyMap())
    val monthRawData: StateFlow<Map<YearMonth, Map<LocalDate, DayData>>> = _monthRawData

    /**
     * Flat across all loaded months: each month load adds its dates, and since dates never repeat
     * between months, nothing already cached is overwritten.
     */
    internal val _monthCounts = MutableStateFlow<Map<LocalDate, Int>>(emptyMap())
    val monthCounts: StateFlow<Map<LocalDate, Int>> = _monthCounts
    /**
     * isLoggedIn starts from the stored token, and loadToday sets it to false when no token is
     * found.
     */
    internal val _uiState = MutableStateFlow(UiState(isLoggedIn = tokenManager.isLoggedIn))
    val uiState: StateFlow<UiState> = _uiState
    init {
        // 启动时把已保存 token 同步到 ApiClient。
        ApiClient.setAuthToken(tokenManager.getToken())
    }

    // ── 工具 ───────────────────────────────────────────────

    private fun dateStr(date: LocalDate = _selectedDate.value): String =
        date.format(DateTimeFormatter.ISO_LOCAL_DATE)

    /** 设置选中日期并同步刷新数据 */
    fun selectDate(date: LocalDate) {
        // Tapping the already selected day still reloads it, so selectDate also serves as a manual
        // refresh.
        if (_selectedDate.value == date) {
            loadToday() // 重选同日：仍触发一次数据刷新
            return
        }
        _selectedDate.value = date
        loadToday()
    }

    fun prevDay() = selectDate(_selectedDate.value.minusDays(1))
    fun nextDay() = selectDate(_selectedDate.value.plusDays(1))

    // ── 加载 ───────────────────────────────────────────────

    fun loadToday() {
        // Without a token no request is made and only the login flag changes; loading and error
        // keep their current values.
        val token = tokenManager.getToken()
        if (token.isNullOrBlank()) {
            _uiState.value = _uiState.value.copy(isLoggedIn = false)
            return
        }
        // The date is captured before launching, so the request stays bound to the day that was
        // selected when it was made; its answer is dropped once another day is selected.
        val date = dateStr()
        // loading is set before launch so the UI shows progress at once; every outcome except a
        // stale response clears it.
        _uiState.value = _uiState.value.copy(loading = true, error = null)
        viewModelScope.launch {
            try {
                val resp = ApiClient.api.getDayData(date, "Bearer $token")
                // A stale answer leaves loading true, and the newer request for the current date
                // is the one that clears it.
                if (date != dateStr()) return@launch
                if (resp.isSuccessful) {
                    val day = resp.body()
                    _uiState.value = _uiState.value.copy(
                        isLoggedIn = true,
                        loading = false,
                        dayData = day,
                        timelineItems = day?.let { mapDayToItems(it) } ?: emptyList(),
                        error = null
                    )
                } else {
                    _uiState.value = _uiState.value.copy(loading = false, error = "HTTP ${resp.code()}")
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(loading = false, error = e.message)
            }
        }
    }

    /**
     * Defaults to the current month; failures are ignored, so the month stays uncached and a later
     * call retries it.
     */
    fun loadMonth(year: Int = LocalDate.now().year, month: Int = LocalDate.now().monthValue) {
        val token = tokenManager.getToken()
        if (token.isNullOrBlank()) return
        val ym = YearMonth.of(year, month)
        // 已缓存同月则跳过
        if (_monthData.value.containsKey(ym) && _monthRawData.value.containsKey(ym)) return

        // The cache check runs before launch, so the skip depends only on months that have already
        // finished loading.
        viewModelScope.launch {
            try {
                val resp = ApiClient.api.getMonthData(year, month, "Bearer $token")
                if (!resp.isSuccessful) return@launch
                // Server keys are ISO date strings; one that fails to parse throws and is caught
                // below, so the whole month is dropped.
                val raw = resp.body().orEmpty().mapKeys { LocalDate.parse(it.key) }
                // Only the company and personal lists are counted; chat and custom entries do not
                // count toward the dot total. For example, 2 company and 3 personal items give
                // MonthDay(2, 3, 5).
                val days = raw.mapValues { (_, day) ->
                    val company = day.company?.size ?: 0
                    val personal = day.personal?.size ?: 0
                    MonthDay(company, personal, company + personal)
                }
                _monthRawData.value = _monthRawData.value + (ym to raw)
                _monthData.value = _monthData.value + (ym to days)
                _monthCounts.value = _monthCounts.value + days.mapValues { it.value.total }
            } catch (_: Exception) {
            }
        }
    }

    /** 把一天的各列表转成时间轴条目；summary 为空时退回 text，两者都空的条目跳过 */
    internal fun mapDayToItems(day: DayData): List<WorkCardItem> {
        // Each WorkCardItem is built positionally from title, category, state from the item's
        // flag, then string fields where null becomes "", plus the uuid and the list it came from,
        // which updateItemDetail needs to locate the item.
        val list = mutableListOf<WorkCardItem>()
        fun add(listType: String, items: List<WorkItem>?, category: Category) {
            if (items == null) return
            for (item in items) {
                // For example, a blank summary with text "会议" gives the title "会议"; if both are
                // blank or null, `continue` skips the item and it never reaches the timeline.
                val title = item.summary?.takeIf { it.isNotBlank() }
                    ?: item.text?.takeIf { it.isNotBlank() }
                    ?: continue
                list += WorkCardItem(
                    title, category, WorkState.fromKey(item.flag),
                    item.startTime ?: "", item.detail ?: "", "", item.detail ?: "",
                    item.uuid ?: "", listType,
                    item.startTime ?: "", item.endTime ?: "", item.location ?: ""
                )
            }
        }
        add("company", day.company, Category.WORK)
        add("personal", day.personal, Category.PERSONAL)
        add("chat", day.chat, Category.WORK)
        // Every custom list is added under the single list type "custom" with PERSONAL category,
        // whatever its key in customData.
        day.customData?.forEach { (_, items) -> add("custom", items, Category.PERSONAL) }
        // Times are compared as strings, so "09:00" sorts before "14:30", and items with no start
        // time ("") come first.
        return list.sortedBy { it.startTime }
    }

    // ── 区间多日时间轴 ─────────────────────────────────
    // 按月拉取并缓存，区间内跨月逐月触发加载，已缓存的月份跳过。

    /** 把一组月都拉下来并缓存（已缓存则跳过） */
    fun ensureMonthsLoaded(start: LocalDate, end: LocalDate) {
        // Walks month by month over the span: 30 Jan to 2 Mar visits Jan, Feb and Mar, even though
        // only a few days of Jan and Mar fall inside it.
        var cursor = YearMonth.from(start)
        val last = YearMonth.from(end)
        while (!cursor.isAfter(last)) {
            if (!_monthData.value.containsKey(cursor)) loadMonth(cursor.year, cursor.monthValue)
            cursor = cursor.plusMonths(1)
        }
    }

    /**
     * 返回 [start, end] 闭区间内逐日的全部工作条目。
     * 注意：依赖 _monthRawData 已被 ensureMonthsLoaded 拉进来；未加载月份产出空。
     */
    fun itemsInRange(
        start: LocalDate,
        end: LocalDate,
        filter: Category? = null
    ): List<WorkCardItem> {
        // Loads are only started here; this call does not wait for them, so the result reflects
        // only the months already in _monthRawData.
        ensureMonthsLoaded(start, end)
        val out = mutableListOf<WorkCardItem>()
        var d = start
        while (!d.isAfter(end)) {
            val ym = YearMonth.from(d)
            // A day missing from the month map (no records) or a month not yet loaded both give
            // null and add nothing.
            val day = _monthRawData.value[ym]?.get(d)
            if (day != null) {
                val items = mapDayToItems(day)
                out += items.filter { item ->
                    when (filter) {
                        Category.WORK -> item.category == Category.WORK
                        Category.PERSONAL -> item.category == Category.PERSONAL
                        null -> true
                        else -> true
                    }
                }
            }
            d = d.plusDays(1)
        }
        // The order is by start-time string only, so items from different days with the same time
        // sit next to each other; the date does not take part in the sort.
        return out.sortedBy { it.startTime }
    }

    // ── 写操作 ──────────────────────────────────────────────

    /** 添加工作条目到当前选中日期；挂起到请求完成，返回服务器是否已写入。 */
    suspend fun addWorkItem(type: String, text: String): Boolean {
        // Targets the currently selected date; the text is sent as both text and summary with an
        // empty detail.
        val token = tokenManager.getToken() ?: return false
        val date = dateStr()
        var ok = false
        try {
            val resp = ApiClient.api.addItem(date, AddItemRequest(type, mapOf("text" to text, "summary" to text, "detail" to "")), "Bearer $token")
            ok = resp.isSuccessful
            // loadToday only launches a refresh, so this returns true before the new timeline has
            // arrived.
            if (ok) loadToday()
        } catch (_: Exception) {
            ok = false
        }
        return ok
    }


    // 图片/语音识别后写入指定 date 的指定 section，不改选中日期。
    fun confirmMediaRecord(
        text: String,
        date: String,
        section: String,
        startTime: String = "",
        kind: String = "image",
        clientParsedItems: List<Map<String, String>>? = null,
        singleItem: Boolean = false
    ) {
        // Unlike the other writes, the target date comes from the caller and may differ from the
        // selected date; the later loadToday still reloads the selected one.
        val token = tokenManager.getToken() ?: run {
            _uiState.value = _uiState.value.copy(toast = "❌ 未登录")
            return
        }
        viewModelScope.launch {
            // balanceLoading doubles as the busy flag here, and each of the three outcomes below
            // sets it back to false.
            _uiState.value = _uiState.value.copy(balanceLoading = true)
            try {
                // An empty parsed list is sent as null, so the server receives either real items
                // or none at all.
                val items = clientParsedItems?.takeIf { it.isNotEmpty() }
                val resp = ApiClient.mediaApi.mediaConfirm(date, MediaConfirmRequest(
                    text, kind, "",
                    emptyList(), section, startTime,
                    items,
                    singleItem
                ), "Bearer $token")
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // Only company and personal additions are counted; zero of them yields the
                    // warning toast even though the call succeeded.
                    val total = (body?.added_company?.size ?: 0) + (body?.added_personal?.size ?: 0)
                    _uiState.value = _uiState.value.copy(
                        toast = if (total > 0) "✅ 已写入日志（日期$date，公司${body?.added_company?.size ?: 0}条，个人${body?.added_personal?.size ?: 0}条）" else "⚠️ 确认内容未识别出有效条目",
                        balanceLoading = false
                    )
                    loadToday()
                } else {
                    // The error message comes from an "error" field in a JSON body: {"error":"x"}
                    // shows "x", while a blank, non-JSON or field-less body falls back to "HTTP
                    // <code>".
                    val errStr = resp.errorBody()?.string() ?: ""
                    val errMsg = try {
                        JsonParser().parse(errStr.ifBlank { "{}" })
                            .asJsonObject.get("error")?.asString ?: "HTTP ${resp.code()}"
                    } catch (_: Exception) { "HTTP ${resp.code()}" }
                    _uiState.value = _uiState.value.copy(toast = "❌ 写入失败: $errMsg", balanceLoading = false)
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(toast = "❌ 写入失败: ${e.message}", balanceLoading = false)
            }
        }
    }

    fun clearToast() {
        _uiState.value = _uiState.value.copy(toast = null)
    }

    /**
     * 更新单个条目的详细内容（detail）。
     * item.uuid 必须非空，否则无法定位；item.listType 是 "company"/"personal"/"chat"/"custom"。
     */
    fun updateItemDetail(item: WorkCardItem, newDetail: String,
                         newSummary: String = item.title,
                         newLocation: String = item.location,
                         newStartTime: String = item.startTime,
                         newEndTime: String = item.endTime) {
        val token = tokenManager.getToken()
        if (token == null) {
            _uiState.value = _uiState.value.copy(toast = "❌ 未登录")
            return
        }
        // uuid and listType come from mapDayToItems; an empty uuid there means the server item had
        // none, and the update is refused before any request.
        if (item.uuid.isBlank() || item.listType.isBlank()) {
            _uiState.value = _uiState.value.copy(toast = "❌ 该条目缺少 uuid，无法定位更新")
            return
        }
        // The date is the selected day, so this only locates the item correctly while that day is
        // still selected.
        val date = dateStr()
        viewModelScope.launch {
            try {
                val resp = ApiClient.api.updateItemByUuid(
                    date, item.listType, item.uuid,
                    AddItemRequest(item.listType, mapOf(
                        "summary" to newSummary,
                        "detail" to newDetail,
                        "location" to newLocation,
                        "start_time" to newStartTime,
                        "end_time" to newEndTime
                    )),
                    "Bearer $token"
                )
                if (resp.isSuccessful) {
                    _uiState.value = _uiState.value.copy(toast = "✅ 已更新")
                    loadToday()
                } else {
                    _uiState.value = _uiState.value.copy(toast = "❌ 更新失败: HTTP ${resp.code()}")
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(toast = "❌ 更新失败: ${e.message}")
            }
        }
    }

    // ── AI 余额刷新 ──
    fun loadAiBalance() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(balanceLoading = true)
            // The key mode is read on the calling thread, while the key itself is read inside
            // withContext(Dispatchers.IO).
            val useServer = getAiUseServerKey()
            val myKey = withContext(Dispatchers.IO) { getAiCustomApiKey() }
            // 服务器Key模式或未设置个人Key时不查余额
            if (useServer || myKey.isNullOrBlank()) {
                _uiState.value = _uiState.value.copy(
                    aiBalance = if (!myKey.isNullOrBlank()) "使用服务器Key" else "未设置个人Key",
                    balanceLoading = false
                )
                return@launch
            }
            try {
                val label = withContext(Dispatchers.IO) {
                    localDeepSeekBalance(myKey)
                }
                _uiState.value = _uiState.value.copy(aiBalance = label, balanceLoading = false)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    aiBalance = "余额查询失败",
                    balanceLoading = false
                )
            }
        }
    }

    /**
     * 从服务端拉取 AI Key 策略
     */
    fun loadUseServerKey() {
        viewModelScope.launch {
            try {
                val resp = ApiClient.api.getKeyPolicy()
                // A response without a body, or without the field, keeps the local value and
                // writes it back unchanged.
                val use = resp.body()?.use_server_key ?: getAiUseServerKey()
                appPrefs().edit().putBoolean("ai_use_server_key", use).apply()
                _uiState.value = _uiState.value.copy(useServerKey = use)
            } catch (_: Exception) {
                // 拉取失败时沿用本地配置
                _uiState.value = _uiState.value.copy(useServerKey = getAiUseServerKey())
            }
        }
    }

    /**
     * 本地切换：使用服务器Key / 个人Key
     */
    fun saveUseServerKey(use: Boolean, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // apply() writes asynchronously, so onDone always receives true without waiting for
            // the disk write.
            appPrefs().edit().putBoolean("ai_use_server_key", use).apply()
            _uiState.value = _uiState.value.copy(useServerKey = use)
            onDone(true)
        }
    }

    /**
     * 保存个人 DeepSeek Key 到系统偏好
     */
    fun saveMyApiKey(key: String, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                // commit() is used so onDone can report whether the write actually succeeded,
                // which is why it runs on the IO dispatcher.
                appPrefs().edit().putString("ai_custom_api_key", key).commit()
            }
            onDone(ok)
        }
    }

    internal fun appPrefs(): SharedPreferences =
        getApplication<Application>().getSharedPreferences("work_calendar_prefs", Context.MODE_PRIVATE)

    private fun getAiUseServerKey(): Boolean =
        appPrefs().getBoolean("ai_use_server_key", true)

    private fun getAiCustomApiKey(): String? =
        appPrefs().getString("ai_custom_api_key", null)

    internal val aiUseServerKey: Boolean get() = getAiUseServerKey()
    internal val aiCustomApiKey: String get() = getAiCustomApiKey().orEmpty()

    /** 用于 UI 展示（隐藏中间字符）。 */
    fun currentAiKeyMasked(): String {
        val k = getAiCustomApiKey().orEmpty()
        if (k.isBlank()) return ""
        return if (k.length <= 4) "*".repeat(k.length)
        else k.take(4) + "****" + k.takeLast(2)
    }

    // ── AI 画像（背景资料，用于解析增强） ──

    fun loadAiProfile(cb: (String) -> Unit = {}) {
        val token = tokenManager.getToken()
        if (token.isNullOrBlank()) return
        viewModelScope.launch {
            val remote = try {
                val resp = ApiClient.api.getAiProfile("Bearer $token")
                if (resp.isSuccessful) resp.body()?.aiUserProfile else null
            } catch (_: Exception) { null }
            // A failed request, an error status or a blank server profile all fall back to
            // readAiProfileForPrompt(); with no token the callback is never called.
            cb(remote?.takeIf { it.isNotBlank() } ?: readAiProfileForPrompt())
        }
    }

    /**
     * Without a token nothing is saved, not even locally, and onDone is never called.
     */
    fun saveAiProfile(text: String, onDone: (Boolean) -> Unit = {}) {
        val token = tokenManager.getToken()
        if (token.isNullOrBlank()) return
        // 本地先存，再同步到服务器
        appPrefs().edit().putString("nextgen_ai_profile", text).apply()
        // Runs after the local write above, so onDone(false) means only the server sync failed and
        // the local copy is still kept.
        viewModelScope.launch {
            val ok = try {
                ApiClient.api.saveAiProfile(mapOf("profile" to text), "Bearer $token").isSuccessful
            } catch (_: Exception) { false }
            onDone(ok)
        }
    }

    // ── 输入预览 ─────────────────────────────

    /**
     * 输入格内预览。forceSingle=true 时跳过智能检测。
     */
    fun resolveMediaPreviewLocal(text: String, forceSingle: Boolean = false, cb: (List<Map<String, String>>) -> Unit = {}) {
        viewModelScope.launch {
            val key = getAiCustomApiKey()
            val items: List<Map<String, String>> = try {
                // An empty list is returned when forceSingle is set, when there is no personal
                // key, or when recognition throws, so the callback cannot tell these cases apart.
                if (forceSingle || key.isNullOrBlank()) emptyList()
                else withContext(Dispatchers.IO) { localDeepSeekRecognize(key, text) }.map {
                    mapOf(
                        "type" to it.type,
                        "summary" to it.summary,
                        "detail" to it.detail,
                        "location" to it.location,
                        "start_time" to it.startTime,
                        "end_time" to it.endTime
                    )
                }
            } catch (_: Exception) { emptyList() }
            cb(items)
        }
    }

    // 语音录音解析为文字
    fun voiceRecord(filePath: String, kind: String = "voice", cb: (String) -> Unit = {}) {
        // With no token the method returns before launching, so cb is never called; every later
        // path calls it, with "" on failure.
        val token = tokenManager.getToken() ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(toast = "🎤 正在识别语音…")
            try {
                // The date is read when the coroutine starts, not when voiceRecord is called.
                val date = dateStr()
                val file = File(filePath)
                if (!file.exists()) {
                    _uiState.value = _uiState.value.copy(toast = "❌ 语音文件不存在")
                    cb("")
                    return@launch
                }
                // The file is always declared as audio/wav, whatever its real format or extension.
                val filePart = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("audio/wav".toMediaType()))
                val resp = withContext(Dispatchers.IO) {
                    ApiClient.mediaApi.voiceRecord(date, filePart, "Bearer $token")
                }
                if (resp.isSuccessful) {
                    val recognized = resp.body()?.recognized_text ?: ""
                    _uiState.value = _uiState.value.copy(
                        toast = if (recognized.isBlank()) "⚠️ 语音识别无有效内容" else "🎤 识别完成"
                    )
                    // 识别文本交回调用方，不直接入库
                    cb(recognized)
                } else {
                    val errStr = resp.errorBody()?.string() ?: ""
                    val errMsg = try {
                        JsonParser().parse(errStr.ifBlank { "{}" })
                            .asJsonObject.get("error")?.asString ?: "HTTP ${resp.code()}"
                    } catch (_: Exception) { "HTTP ${resp.code()}" }
                    _uiState.value = _uiState.value.copy(toast = "❌ 语音识别失败: $errMsg")
                    cb("")
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(toast = "❌ 语音识别失败: ${e.message}")
                cb("")
            }
        }
    }

    // ── 内部 data ──

    data class MonthDay(val company: Int, val personal: Int, val total: Int)

    /**
     * A single immutable snapshot for the screen: every change goes through copy(), so fields not
     * named in a given update keep their previous values.
     */
    data class UiState(
        val isLoggedIn: Boolean = false,
        val loading: Boolean = false,
        val timelineItems: List<WorkCardItem> = emptyList(),
        val dayData: DayData? = null,
        val error: String? = null,
        val toast: String? = null,
        val aiBalance: String = "",
        val balanceLoading: Boolean = false,
        val useServerKey: Boolean = true,// true=服务器Key，false=个人Key
        // OCR word lists (SettingsOcrScreen / OcrFrequentEditScreen)
        val ocrFrequent: List<String> = emptyList(),
        val ocrIgnore: List<String> = emptyList(),
        val ocrTrigger: List<String> = emptyList(),
    )
}
