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
     * Declared before _uiState because property initializers run top to bottom, and the _uiState
     * initializer reads tokenManager; moving this below it would hit an uninitialized field.
     */
    internal val tokenManager = TokenManager(application)
    // ── 状态 ──────────────────────────────────────────────────────────
    private val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate
    internal val _monthData = MutableStateFlow<Map<YearMonth, Map<LocalDate, MonthDay>>>(emptyMap())
    val monthData: StateFlow<Map<YearMonth, Map<LocalDate, MonthDay>>> = _monthData

    // 区间多日时间轴：YearMonth -> (日期 -> DayData)。
    // 与 _monthData（仅打点计数，无列表）分开缓存，互不污染。
    internal val _monthRawData = MutableStateFlow<Map<YearMonth, Map<LocalDate, DayData>>>(emptyMap())
    val monthRawData: StateFlow<Map<YearMonth, Map<LocalDate, DayData>>> = _monthRawData

    internal val _monthCounts = MutableStateFlow<Map<LocalDate, Int>>(emptyMap())
    val monthCounts: StateFlow<Map<LocalDate, Int>> = _monthCounts
    /**
     * Login state is read once here; afterwards only loadToday changes isLoggedIn, and only to
     * false, when the token is missing.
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
        // Setting a StateFlow to an equal value emits nothing, so re-selecting the same day has to
        // call loadToday itself to refresh.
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
        val token = tokenManager.getToken()
        if (token.isNullOrBlank()) {
            _uiState.value = _uiState.value.copy(isLoggedIn = false)
            return
        }
        // The date is captured before launching, so the request stays bound to the day that was
        // selected when it was made.
        val date = dateStr()
        _uiState.value = _uiState.value.copy(loading = true, error = null)
        viewModelScope.launch {
            try {
                val resp = ApiClient.api.getDayData(date, "Bearer $token")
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

    fun loadMonth(year: Int = LocalDate.now().year, month: Int = LocalDate.now().monthValue) {
        val token = tokenManager.getToken()
        if (token.isNullOrBlank()) return
        val ym = YearMonth.of(year, month)
        // 已缓存同月则跳过
        if (_monthData.value.containsKey(ym) && _monthRawData.value.containsKey(ym)) return

        viewModelScope.launch {
            try {
                val resp = ApiClient.api.getMonthData(year, month, "Bearer $token")
                // A failed response caches nothing, so the next call for this month tries again.
                if (!resp.isSuccessful) return@launch
                // Keys must be ISO dates such as "2024-03-05"; any other key makes LocalDate.parse
                // throw, and the catch below drops the whole month.
                val raw = resp.body().orEmpty().mapKeys { LocalDate.parse(it.key) }
                val days = raw.mapValues { (_, day) ->
                    val company = day.company?.size ?: 0
                    val personal = day.personal?.size ?: 0
                    // Dot counts cover company and personal only, so 3 company and 2 personal give
                    // total 5; chat and custom entries are not counted.
                    MonthDay(company, personal, company + personal)
                }
                _monthRawData.value = _monthRawData.value + (ym to raw)
                _monthData.value = _monthData.value + (ym to days)
                // Counts from every loaded month are merged into one map and never cleared; dates
                // are unique per month, so months do not overwrite each other.
                _monthCounts.value = _monthCounts.value + days.mapValues { it.value.total }
            } catch (_: Exception) {
            }
        }
    }

    /** 把一天的各列表转成时间轴条目；summary 为空时退回 text，两者都空的条目跳过 */
    internal fun mapDayToItems(day: DayData): List<WorkCardItem> {
        val list = mutableListOf<WorkCardItem>()
        fun add(listType: String, items: List<WorkItem>?, category: Category) {
            if (items == null) return
            for (item in items) {
                val title = item.summary?.takeIf { it.isNotBlank() }
                    ?: item.text?.takeIf { it.isNotBlank() }
                    ?: continue
                // Fields are positional, so this order must match the WorkCardItem constructor
                // exactly.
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
        day.customData?.forEach { (_, items) -> add("custom", items, Category.PERSONAL) }
        // Sorting compares strings: empty start times come first, and "09:30" sorts before
        // "10:00". The sort is stable, so equal times keep the order company, personal, chat,
        // custom.
        return list.sortedBy { it.startTime }
    }

    // ── 区间多日时间轴 ─────────────────────────────────
    // 按月拉取并缓存，区间内跨月逐月触发加载，已缓存的月份跳过。

    /** 把一组月都拉下来并缓存（已缓存则跳过） */
    fun ensureMonthsLoaded(start: LocalDate, end: LocalDate) {
        var cursor = YearMonth.from(start)
        val last = YearMonth.from(end)
        while (!cursor.isAfter(last)) {
            // loadMonth launches a coroutine and returns at once, so this only starts the fetches;
            // the data appears in monthRawData later.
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
        // On the first call for a month this usually returns nothing for that month; callers see
        // the items by reading again after monthRawData updates.
        ensureMonthsLoaded(start, end)
        val out = mutableListOf<WorkCardItem>()
        var d = start
        while (!d.isAfter(end)) {
            val ym = YearMonth.from(d)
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
        return out.sortedBy { it.startTime }
    }

    // ── 写操作 ──────────────────────────────────────────────

    /** 添加工作条目到当前选中日期；请求在协程中异步提交，返回值在请求完成前读取。 */
    fun addWorkItem(type: String, text: String): Boolean {
        val token = tokenManager.getToken() ?: return false
        val date = dateStr()
        var ok = false
        viewModelScope.launch {
            try {
                val resp = ApiClient.api.addItem(date, AddItemRequest(type, mapOf("text" to text, "summary" to text, "detail" to "")), "Bearer $token")
                ok = resp.isSuccessful
                if (ok) loadToday()
            } catch (_: Exception) {
                ok = false
            }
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
        val token = tokenManager.getToken() ?: run {
            _uiState.value = _uiState.value.copy(toast = "❌ 未登录")
            return
        }
        viewModelScope.launch {
            // balanceLoading also serves as the busy flag while the write is in progress; every
            // path below resets it.
            _uiState.value = _uiState.value.copy(balanceLoading = true)
            try {
                // An empty list is sent as null, the same as passing no parsed items.
                val items = clientParsedItems?.takeIf { it.isNotEmpty() }
                val resp = ApiClient.mediaApi.mediaConfirm(date, MediaConfirmRequest(
                    text, kind, "",
                    emptyList(), section, startTime,
                    items,
                    singleItem
                ), "Bearer $token")
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // For example, 2 company and 1 personal give 3, which shows the success toast;
                    // 0 shows the warning instead.
                    val total = (body?.added_company?.size ?: 0) + (body?.added_personal?.size ?: 0)
                    _uiState.value = _uiState.value.copy(
                        toast = if (total > 0) "✅ 已写入日志（日期$date，公司${body?.added_company?.size ?: 0}条，个人${body?.added_personal?.size ?: 0}条）" else "⚠️ 确认内容未识别出有效条目",
                        balanceLoading = false
                    )
                    loadToday()
                } else {
                    val errStr = resp.errorBody()?.string() ?: ""
                    val errMsg = try {
                        // A blank error body is parsed as "{}", so "error" is absent and the
                        // message falls back to the HTTP code; a body that is not JSON throws and
                        // falls back the same way.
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
        // The update addresses the item by date, listType and uuid, so a blank value in either
        // field cannot be sent.
        if (item.uuid.isBlank() || item.listType.isBlank()) {
            _uiState.value = _uiState.value.copy(toast = "❌ 该条目缺少 uuid，无法定位更新")
            return
        }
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
                    // execute() blocks, so it must stay on Dispatchers.IO; on the main thread
                    // Android throws NetworkOnMainThreadException.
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
     * 查询 DeepSeek 余额
     */
    internal fun localDeepSeekBalance(apiKey: String): String {
        val req = Request.Builder()
            .url(ApiClient.baseUrl.trimEnd('/') + "/user/balance")
            .header("Authorization", "Bearer $apiKey")
            .get()
            .build()
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        client.newCall(req).execute().use { resp ->
            val bodyStr = resp.body?.string() ?: ""
            if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code}")
            val root = JSONObject(bodyStr)
            val arr = root.optJSONArray("balance_infos")
            if (arr != null && arr.length() > 0) {
                // Only the first balance entry is shown. For example, total 12.5 and granted 0
                // give "¥12.50（赠0.00）".
                val info = arr.getJSONObject(0)
                info.optString("currency", "CNY")
                val total = info.optDouble("total_balance", 0.0)
                val granted = info.optDouble("granted_balance", 0.0)
                val t = "%.2f".format(total)
                val g = "%.2f".format(granted)
                return "¥$t（赠$g）"
            }
            // With no balance entries, the raw response body becomes the label.
            return if (bodyStr.isNotBlank()) bodyStr else "无余额信息"
        }
    }

    /**
     * 从服务端拉取 AI Key 策略
     */
    fun loadUseServerKey() {
        viewModelScope.launch {
            try {
                val resp = ApiClient.api.getKeyPolicy()
                // A null body keeps the locally stored value. Whichever value wins is written back
                // to prefs so later reads agree.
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
                // commit() writes synchronously and returns whether it succeeded, which is why it
                // runs on IO and its result goes to onDone.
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
        val k = getAiCustomApiKey()?.orEmpty().orEmpty()
        if (k.isBlank()) return ""
        // Keys of four characters or fewer are all stars; longer ones keep the first 4 and last 2,
        // so "abcdefghij" becomes "abcd****ij".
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
            // A failed request, a non-string value or a blank remote profile all fall back to the
            // locally stored profile. The remote value is not written to local storage.
            cb(remote?.takeIf { it.isNotBlank() } ?: readAiProfileForPrompt())
        }
    }

    fun saveAiProfile(text: String, onDone: (Boolean) -> Unit = {}) {
        val token = tokenManager.getToken()
        // Without a token nothing is stored locally and onDone is never called.
        if (token.isNullOrBlank()) return
        // 本地先存，再同步到服务器
        appPrefs().edit().putString("nextgen_ai_profile", text).apply()
        // The profile is already saved locally, so prompts use it even if this sync fails; onDone
        // reports only the server result.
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
                // Only the stored personal key decides whether local parsing runs; the server-key
                // setting is not checked here. Every failure yields an empty list, so cb is always
                // called.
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

    // ── 本地 DeepSeek 解析 ──
    @Throws(IOException::class, JSONException::class)
    internal fun localDeepSeekRecognize(apiKey: String, rawText: String): List<AiParsedItem> {
        // 注入当前日期，让 AI 正确解析相对时间词（昨天/前天/下周/下个月等）
        val today = LocalDate.now()
        // The date is written as "2024年3月5日" so the model can resolve relative words such as 昨天
        // against it.
        val todayStr = "${today.year}年${today.monthValue}月${today.dayOfMonth}日"
        getAiCustomApiKey()

        // 注入 AI 画像（背景资料）作为解析上下文，帮助 AI 更精准归类。画像为空时跳过。
        val profile = readAiProfileForPrompt()
        val profileBlock = if (profile.isNotBlank())
            "用户画像（用于更准确归类）：\n$profile\n" else ""

        val prompt = """你是工作日志助手。请将以下自然语言描述解析为结构化工作条目。
规则：
1. 识别每条工作项的类别：company（公司工作）或 personal（个人工作）
2. 提取每条工作项的一句话摘要，作为 summary（简短标题）
3. **detail 的排版规则**（detail 是详细内容，由 AI 根据内容类型智能组织，用 Markdown 排版，信息完整不丢、结构贴合内容、自然不生硬、绝不编造原文没有的信息、不用 Markdown 代码块包裹）：
   - **聊天记录/会议纪要类**（多消息对话、会议讨论等）：**detail 只提炼保留关键信息，不保留完整对话流水**。格式为「**总结**：…」（1-3句话概括核心结论/达成的决定/下一步待办，独占第一行）→ 空行 → 「**要点**：」下用「- 」列出提炼出的关键信息：涉及的时间/时间段、地点、人物（及各自表态/分工）、关键结论、重要数据、明确的待办事项。**注意**：漫无目的的闲聊、客套话、与工作无关的内容不要写进 detail；只保留有信息量的要点，不逐条复述对话。
   - **单一事件/会议类**（非聊天对话、明确的一件事）：可排成「# 标题」+「**时间**：…」「**地点**：…」+ 要点列表（- 开头），不要丢信息。
   - **多事项/流水类**：逐条用「- 」或「1. 」列出。
   - **学习/文档/报告类**：用「## 小节标题」分主题 + 要点列表。
5. 如果描述中明确提到了工作地点（如"在XX开会""去XX现场""到XX出差""XX会议室"等），提取出来放在 location 字段；没有则 location 为空字符串
6. 如果描述中提到了时间或时间段（如"上午10点""9:30""10点到11点半""下午开会""下午3点"等），用 24 小时制 HH:mm 提取开始时间放 start_time、结束时间放 end_time；只提到开始时间的只填 start_time，结束时间留空字符串；没有时间则两者都为空字符串
7. 返回 JSON 数组，每个元素包含 type、summary、detail、location、start_time、end_time

今天日期：$todayStr
${profileBlock}
用户输入：
$rawText

请只输出 JSON 数组，不要加任何其他文字，每个元素含 type、summary、detail、location、start_time、end_time 六个字段：
例如：
[{\"type\": \"company\", \"summary\": \"参加了周例会\", \"detail\": \"讨论了项目进度\", \"location\": \"公司会议室\", \"start_time\": \"09:30\", \"end_time\": \"10:30\"}]"""

        // 调 DeepSeek Chat Completions 接口：请求体为标准 messages 数组，返回 choices[0].message.content。
        val bodyJson = JSONObject().apply {
            put("model", "deepseek-v4-flash")
            put("temperature", 0.3)
            put("max_tokens", 2000)
            val msgs = JSONArray()
            msgs.put(JSONObject().put("role", "system").put("content", "你是一个工作日志解析助手，只输出 JSON 数组。"))
            msgs.put(JSONObject().put("role", "user").put("content", prompt))
            put("messages", msgs)
        }
        val httpReq = Request.Builder()
            .url(ApiClient.baseUrl.trimEnd('/') + "/chat/completions")
            .post(bodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("Authorization", "Bearer $apiKey")
            .build()
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        // Blocking call; callers must run it off the main thread, as resolveMediaPreviewLocal does
        // on Dispatchers.IO.
        client.newCall(httpReq).execute().use { resp ->
            val respStr = resp.body?.string()
            if (respStr == null) throw RuntimeException("DeepSeek 无响应 (HTTP ${resp.code})")
            // Only the first 300 characters of the error body go into the message.
            if (!resp.isSuccessful) throw RuntimeException("DeepSeek HTTP ${resp.code}: ${respStr.take(300)}")
            val root = JSONObject(respStr)
            // OpenAI 兼容返回：choices[0].message.content
            val text = root.getJSONArray("choices").getJSONObject(0)
                .getJSONObject("message").getString("content")
            // 模型可能用 ```json ... ``` 包裹，剥离后解析
            val trimmed = text.trim()
            // A reply of "```json\n[...]\n```" yields "[...]"; a reply without a fence is parsed
            // whole. Text that is not a JSON array makes JSONArray throw JSONException.
            val jsonText = Regex("```(?:json)?\\s*(.*?)```", RegexOption.DOT_MATCHES_ALL)
                .find(trimmed)?.groupValues?.get(1)?.trim() ?: trimmed
            val arr = JSONArray(jsonText)
            val out = mutableListOf<AiParsedItem>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // Any type other than "company", including a missing one, is stored as "personal".
                val type = if (o.optString("type", "personal") == "company") "company" else "personal"
                // summary 为空时退回 text 字段
                val summary = o.optString("summary", "").ifBlank { o.optString("text", "") }
                val detail = o.optString("detail", "")
                val location = o.optString("location", "")
                val startTime = o.optString("start_time", "")
                val endTime = o.optString("end_time", "")
                out += AiParsedItem(type, summary, detail, location, startTime, endTime)
            }
            // Items whose summary and text fallback are both blank are dropped.
            return out.filter { it.summary.isNotBlank() }
        }
    }

    /** 供解析 prompt 拼画像段 */
    private fun readAiProfileForPrompt(): String =
        runCatching {
            // Any failure here yields an empty profile, including the ClassCastException
            // SharedPreferences throws when the key holds a non-string value.
            appPrefs().getString("nextgen_ai_profile", null).orEmpty()
        }.getOrDefault("")

    // 语音录音解析为文字
    fun voiceRecord(filePath: String, kind: String = "voice", cb: (String) -> Unit = {}) {
        // Without a token this returns before cb is called; on every later path cb is called
        // exactly once, with "" on failure.
        val token = tokenManager.getToken() ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(toast = "🎤 正在识别语音…")
            try {
                val date = dateStr()
                val file = File(filePath)
                if (!file.exists()) {
                    _uiState.value = _uiState.value.copy(toast = "❌ 语音文件不存在")
                    cb("")
                    return@launch
                }
                // The part is always labelled audio/wav, whatever the file's actual format.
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

    data class AiParsedItem(val type: String, val summary: String, val detail: String = "",
                            val location: String = "", val startTime: String = "", val endTime: String = "")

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
