package com.nordavik.app.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.SyncDayRequest
import com.nordavik.app.data.api.SyncDelete
import com.nordavik.app.data.api.SyncUpsert
import com.nordavik.app.data.local.CacheRepository
import com.nordavik.app.data.local.ConflictResult
import com.nordavik.app.data.local.DaySnapshotEntity
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.AIChatRequest
import com.nordavik.app.data.model.AIChatSyncMsg
import com.nordavik.app.data.model.AIChatSyncRequest
import com.nordavik.app.data.model.AIHistoryMsg
import com.nordavik.app.data.model.AiContextResponse
import com.nordavik.app.data.model.AiMemoryItem
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.HolidayInfo
import com.nordavik.app.data.model.WorkItem
import com.nordavik.app.ui.theme.WorkSource
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarViewModel(app: Application) : AndroidViewModel(app) {

    internal val tokenManager = TokenManager.getInstance(app)
    internal val cache: CacheRepository = CacheRepository.getInstance(app)

    internal val _uiState = MutableStateFlow(CalendarUiState())
    val uiState: StateFlow<CalendarUiState> = _uiState

    // 查询指定日期的完整工作数据：缓存命中立即返回，后台静默向服务端刷新
    fun loadDayData(dateStr: String, forceRefresh: Boolean = false) {
        viewModelScope.launch {
            // Clearing the shown data first lets the cached snapshot below repopulate it;
            // otherwise existing data would block that step.
            if (forceRefresh) _uiState.value = _uiState.value.copy(dayData = null)

            // 1) 立即返回缓存（不管是在线还是离线场景）
            val cached = cache.getDaySnapshot(dateStr)
            val cachedDayData = cache.snapshotToDayData(cached)
            // Cache only fills an empty screen, so it never replaces data already shown.
            if (cachedDayData != null && _uiState.value.dayData == null) {
                _uiState.value = _uiState.value.copy(dayData = cachedDayData, error = null)
            }

            // 2) 后台静默同步服务端差异
            try {
                val token = tokenManager.getToken()
                // Without a token no request is made and no error is set; any cached data stays as
                // shown.
                if (token != null) {
                    val response = ApiClient.api.getDayData(dateStr, "Bearer $token")
                    if (response.isSuccessful && response.body() != null) {
                        val serverData = response.body()!!
                        // 检测冲突：只有缓存中有基线且与服务端不同时才算冲突
                        val hadConflictToResolve = suppressConflictDates.remove(dateStr)
                        val conflict = cache.detectConflict(cached, serverData)
                        if (hadConflictToResolve) {
                            // 冲突已处理：静默同步基线即可
                            cache.saveDaySnapshot(dateStr, serverData, "server")
                            cache.saveDayItems(dateStr, serverData)
                            _uiState.value = _uiState.value.copy(
                                dayData = serverData,
                                error = null,
                                isOffline = false
                            )
                        } else if (conflict != ConflictResult.NONE && conflict != ConflictResult.SERVER_NEW) {
                            // The cached baseline and shown data are left as they are, so the
                            // conflict can be compared against the unchanged baseline.
                            maybeQueueConflict(cached!!, serverData, dateStr, entityId = "")
                            // 暂不覆盖基线，直到用户选择
                        } else {
                            // 同步到本地缓存
                            cache.saveDaySnapshot(dateStr, serverData, "server")
                            cache.saveDayItems(dateStr, serverData)
                            _uiState.value = _uiState.value.copy(
                                dayData = serverData,
                                error = null,
                                isOffline = false
                            )
                        }
                    } else if (cachedDayData != null) {
                        // 请求失败但有缓存：标记错误，继续展示缓存
                        _uiState.value = _uiState.value.copy(isOffline = true)
                    }
                }
            } catch (e: Exception) {
                // 有缓存就安静降级；没缓存才展示错误
                if (cachedDayData != null) {
                    // Clearing the message keeps a stale error text from appearing over cached
                    // data.
                    _uiState.value = _uiState.value.copy(error = null, isOffline = true)
                } else {
                    _uiState.value = _uiState.value.copy(error = e.message)
                }
            } finally {
                // Runs after success, failure or a missing token alike.
                refreshCachedCount()
            }
        }
    }

    /** Dates whose conflict was just resolved: their next server answer is taken without asking. */
    internal val suppressConflictDates: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    internal fun maybeQueueConflict(local: DaySnapshotEntity, server: DayData, dateStr: String, entityId: String = "") {
        viewModelScope.launch { MaybeQueueConflictAction(entityId, dateStr, this@CalendarViewModel, server, local).run() }
    }

    /** "server" takes the server's day as the new baseline; "local" keeps the local day and sends it. */
    internal suspend fun applyResolution(date: String, choice: String, server: DayData?) {
        val token = tokenManager.getToken() ?: return
        if (choice == "server") {
            val data = server ?: ApiClient.api.getDayData(date, "Bearer $token").body() ?: return
            cache.saveDaySnapshot(date, data, "server")
            cache.saveDayItems(date, data)
            if (_uiState.value.selectedDate.toString() == date) _uiState.value = _uiState.value.copy(dayData = data)
        } else if (!syncDay(date)) return
        suppressConflictDates.add(date)
    }

    /** Sends the day's unsynced local edits and applies what the server changed since the last revision. */
    internal suspend fun syncDay(date: String): Boolean {
        val token = tokenManager.getToken() ?: return false
        val upserts = cache.buildSyncUpserts(date).map { m ->
            SyncUpsert(
                uuid = m["uuid"] as String, type = m["type"] as String, rev = m["rev"] as Int,
                text = m["text"] as String, summary = m["summary"] as String, detail = m["detail"] as String,
                source = m["source"] as String,
            )
        }
        val deletes = cache.buildSyncDeletes(date).map { SyncDelete(it.getValue("uuid"), it.getValue("type")) }
        val resp = ApiClient.api.syncDay(date, SyncDayRequest(baseRev = cache.getDayRev(date), upserts = upserts, deletes = deletes), "Bearer $token")
        val body = resp.body() ?: return false
        cache.markAllSynced(date)
        cache.applyServerChanges(date, body.serverChanges, body.serverDeletes)
        cache.setDayRev(date, body.baseRev)
        return true
    }

    internal fun sectionLabel(section: String): String =
        _uiState.value.sectionNicknames[section]
            ?: _uiState.value.customSections.firstOrNull { it.key == section }?.label
            ?: when (section) { "company" -> "公司"; "personal" -> "个人"; "chat" -> "聊天"; "" -> "全天"; else -> section }

    internal fun preview(d: DayData?): String =
        listOfNotNull(d?.company, d?.personal, d?.chat).flatten().take(3).joinToString("；", transform = PreviewHeadTextSelector)

    fun refreshCachedCount() {
        viewModelScope.launch { _uiState.value = _uiState.value.copy(cachedDates = cache.cachedSnapshotCount()) }
    }

    // region AI: chat, day digest, memory, profile, persona (issue 8)

    /** AI chat messages older than this are dropped, here as on the server. */
    val AI_CHAT_RETENTION_MS: Long = 30L * 24 * 3600 * 1000

    private val aiPrefs: SharedPreferences
        get() = getApplication<Application>().getSharedPreferences("work_calendar_prefs", Context.MODE_PRIVATE)

    /** The user's own DeepSeek key (the preference NextGen uses too); blank when none is set. */
    var aiCustomApiKey: String
        get() = aiPrefs.getString("ai_custom_api_key", null).orEmpty()
        set(value) { aiPrefs.edit().putString("ai_custom_api_key", value).apply() }

    /** The AI persona (reply style) as last loaded or saved. */
    var aiPersona: String = ""

    /**
     * Sends one chat message. With the server key the backend answers (/api/ai/chat). With the user's own key
     * DeepSeek answers with the server's AI context (persona, profile, memory, chat rules), and facts worth
     * remembering go to the AI memory. [onResult] gets the reply (or the error), whether it worked, and the
     * number of memories.
     */
    fun sendAIChat(message: String, date: LocalDate, history: List<AIHistoryMsg>, onResult: (String, Boolean, Int) -> Unit = SendAIChatCallback) {
        val token = tokenManager.getToken() ?: return onResult("❌ 未登录", false, 0)
        viewModelScope.launch {
            try {
                val localKey = aiCustomApiKey
                if (!_uiState.value.useServerKey && localKey.isNotBlank()) {
                    val ctx = fetchAiContext(token).body() ?: AiContextResponse()
                    var memory = ctx.aiMemory.orEmpty()
                    val system = buildString {
                        append("你是工作月历的 AI 助手。今天是 ${LocalDate.now()}，用户正在看 $date。\n")
                        ctx.aiPersona?.takeIf { it.isNotBlank() }?.let { append("回复风格：$it\n") }
                        ctx.aiUserProfile?.takeIf { it.isNotBlank() }?.let { append("用户画像：$it\n") }
                        if (memory.isNotEmpty()) append("关于用户的记忆：\n" + memory.joinToString("\n", transform = MemoryLineMapper) + "\n")
                        ctx.chatRules?.takeIf { it.isNotBlank() }?.let { append("对话规则：\n$it\n") }
                        if (history.isNotEmpty()) append("最近的对话：\n" + history.joinToString("\n", transform = HistoryLineMapper))
                    }
                    val reply = withContext(Dispatchers.IO) { localDeepSeekChat(localKey, system, message) }
                    // A failed extraction costs only the memory, not the reply.
                    val facts = try {
                        withContext(Dispatchers.IO) { sendAIChatAdded(localKey, message, reply) }
                    } catch (_: Exception) { emptyList() }
                    val now = System.currentTimeMillis()
                    val added = facts.distinct().filter { f -> memory.none { it.text == f } }.map { AiMemoryItem(it, now) }
                    if (added.isNotEmpty()) {
                        memory = (memory + added).sortedWith(AiMemoryTsComparator<AiMemoryItem>())
                        putAiMemory(memory, token)
                    }
                    onResult(reply, true, memory.size)
                } else {
                    val resp = ApiClient.aiApi.aiChat(AIChatRequest(message, date.toString(), history), "Bearer $token")
                    val body = resp.body()
                    if (resp.isSuccessful && body?.reply != null) onResult(body.reply, true, body.memoryCount ?: 0)
                    else onResult("❌ AI 回复失败: ${body?.error ?: "HTTP ${resp.code()}"}", false, 0)
                }
            } catch (e: Exception) {
                onResult("❌ AI 回复失败: ${e.message}", false, 0)
            }
        }
    }

    /** Adds one message to the local chat history, drops expired ones and sends the message to the server. */
    suspend fun saveAiChatMessage(role: String, text: String) {
        val user = tokenManager.getUsername() ?: return
        val msg = AIChatSyncMsg(role, text)
        val list = readAiChatHistory(user)
        list.add(msg)
        list.removeAll(AiChatRetentionPredicate(msg.ts, this))
        list.sortWith(AiChatTsComparator())
        cache.setAiChatHistoryJson(user, Gson().toJson(list))
        val token = tokenManager.getToken() ?: return
        // A message the server missed is sent again by the next loadAiChatHistory.
        try { ApiClient.api.aiChatSyncPost(AIChatSyncRequest(listOf(msg)), "Bearer $token") } catch (_: Exception) { }
    }

    /**
     * The chat history, oldest first: the local copy merged with the server's (messages the server lacks
     * are sent to it), without expired messages. The merge is stored locally.
     */
    suspend fun loadAiChatHistory(): List<AIChatSyncMsg> {
        val user = tokenManager.getUsername() ?: return emptyList()
        val list = readAiChatHistory(user)
        val token = tokenManager.getToken()
        if (token != null) {
            try {
                val server = ApiClient.api.aiChatSyncGet("Bearer $token").body()?.messages
                if (server != null) {
                    val missing = list.filter { it !in server }
                    list.addAll(server.filter { it !in list })
                    if (missing.isNotEmpty()) ApiClient.api.aiChatSyncPost(AIChatSyncRequest(missing), "Bearer $token")
                }
            } catch (_: Exception) { }
        }
        list.removeAll(AiChatRetentionFilter(System.currentTimeMillis(), this))
        list.sortWith(AiChatSyncMsgTsComparator())
        cache.setAiChatHistoryJson(user, Gson().toJson(list))
        return list
    }

    private suspend fun readAiChatHistory(user: String): MutableList<AIChatSyncMsg> =
        cache.getAiChatHistoryJson(user)
            ?.let { runCatching { Gson().fromJson<MutableList<AIChatSyncMsg>>(it, AiChatListTypeToken().type) }.getOrNull() }
            ?: mutableListOf()

    /** Loads the AI digest (summary and tomorrow's suggestions) of [date], by default the selected day. */
    fun loadDayDigest(date: LocalDate = _uiState.value.selectedDate) = fetchDayDigest(date.toString(), null)

    /** Has the digest of the day shown (or else the selected day) made anew. */
    fun refreshDayDigest() = fetchDayDigest(_uiState.value.digestDate ?: _uiState.value.selectedDate.toString(), "1")

    private fun fetchDayDigest(date: String, refresh: String?) {
        val token = tokenManager.getToken() ?: return
        val s = _uiState.value
        // Another day's digest is not shown while this one loads.
        _uiState.value = s.copy(isDigestLoading = true, digestDate = date, digestError = null,
            dayDigest = s.dayDigest.takeIf { s.digestDate == date })
        viewModelScope.launch {
            val (digest, error) = try {
                val resp = ApiClient.aiApi.getDayDigest(date, refresh, "Bearer $token")
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.error == null) body to null
                else null to (body?.error ?: "HTTP ${resp.code()}")
            } catch (e: Exception) {
                null to (e.message ?: "网络错误")
            }
            // An answer for a day no longer asked for is dropped.
            if (_uiState.value.digestDate != date) return@launch
            _uiState.value = _uiState.value.copy(isDigestLoading = false, digestError = error,
                dayDigest = digest ?: _uiState.value.dayDigest)
        }
    }

    /** Loads what the AI remembers about the user; [cb] gets null when it can't be loaded. */
    fun loadAiMemory(cb: (List<AiMemoryItem>?) -> Unit) {
        val token = tokenManager.getToken() ?: return cb(null)
        viewModelScope.launch {
            val resp = try { fetchAiMemory(token) } catch (_: Exception) { null }
            cb(if (resp?.isSuccessful == true) resp.body()?.aiMemory.orEmpty() else null)
        }
    }

    /** Replaces the AI memory with [items] (an empty list clears it). */
    fun saveAiMemory(items: List<AiMemoryItem>, onDone: (Boolean) -> Unit = AiMemorySavedCallback) {
        val token = tokenManager.getToken() ?: return onDone(false)
        viewModelScope.launch {
            onDone(try { putAiMemory(items, token).isSuccessful } catch (_: Exception) { false })
        }
    }

    /** Loads the AI user profile; [cb] gets "" when there is none or it can't be loaded. */
    fun loadAiProfile(cb: (String) -> Unit) {
        val token = tokenManager.getToken() ?: return cb("")
        viewModelScope.launch {
            cb(try { ApiClient.api.getAiProfile("Bearer $token").body()?.aiUserProfile.orEmpty() } catch (_: Exception) { "" })
        }
    }

    /** Saves the AI user profile; local parsing with the user's own key reads it from the preferences too. */
    fun saveAiProfile(text: String, onDone: (Boolean) -> Unit = AiProfileSavedCallback) {
        val token = tokenManager.getToken() ?: return onDone(false)
        viewModelScope.launch {
            val ok = try {
                ApiClient.api.saveAiProfile(mapOf("ai_user_profile" to text), "Bearer $token").isSuccessful
            } catch (_: Exception) { false }
            if (ok) aiPrefs.edit().putString("nextgen_ai_profile", text).apply()
            onDone(ok)
        }
    }

    /** Loads the AI persona into [aiPersona]; [cb] gets it ("" when it can't be loaded). */
    fun loadAiPersona(cb: (String) -> Unit = {}) {
        val token = tokenManager.getToken() ?: return cb(aiPersona)
        viewModelScope.launch {
            val p = try { ApiClient.api.getAiPersona("Bearer $token").body()?.aiPersona } catch (_: Exception) { null }
            if (p != null) aiPersona = p
            cb(p.orEmpty())
        }
    }

    fun saveAiPersona(text: String, onDone: (Boolean) -> Unit = AiPersonaSavedCallback) {
        val token = tokenManager.getToken() ?: return onDone(false)
        viewModelScope.launch {
            val ok = try {
                ApiClient.api.saveAiPersona(mapOf("ai_persona" to text), "Bearer $token").isSuccessful
            } catch (_: Exception) { false }
            if (ok) aiPersona = text
            onDone(ok)
        }
    }
    // endregion

    // region app shell, month and week (issue 4)
    /** The app's own preferences (holiday cache and the like). */
    internal val prefs: SharedPreferences by lazy { SecurePrefsProvider(getApplication())() }

    fun loadMonthData(year: Int, month: Int, force: Boolean = false) {
        viewModelScope.launch { LoadMonthDataAction(force, this@CalendarViewModel, year, month).run() }
    }

    /** Shows [year]/[month] and loads its days. */
    fun setMonth(year: Int, month: Int) {
        _uiState.value = _uiState.value.copy(currentYear = year, currentMonth = month)
        loadMonthData(year, month)
    }

    fun refreshMonthForce(year: Int, month: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            try { LoadMonthDataAction(true, this@CalendarViewModel, year, month).run() } finally { onDone() }
        }
    }

    fun selectDate(date: LocalDate) {
        _uiState.value = _uiState.value.copy(selectedDate = date)
    }

    fun loadTodoOverview() {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            _uiState.value = _uiState.value.copy(isTodoOverviewLoading = true)
            try {
                val resp = ApiClient.api.getTodoOverview("Bearer $token")
                val body = resp.body()
                _uiState.value = _uiState.value.copy(
                    todoOverview = if (resp.isSuccessful && body != null) body else _uiState.value.todoOverview,
                    isTodoOverviewLoading = false,
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isTodoOverviewLoading = false)
            }
        }
    }

    /** Flips a todo's done state on the server, then reloads the overview that lists it. */
    fun toggleTodo(id: Int) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            try {
                val resp = ApiClient.api.toggleTodo(id, "Bearer $token")
                if (!resp.isSuccessful) showToast("操作失败")
            } catch (e: Exception) {
                showToast("网络错误：${e.message}")
            }
            loadTodoOverview()
        }
    }

    fun showToast(msg: String) {
        _uiState.value = _uiState.value.copy(toastMessage = msg)
    }

    /** Drops the items whose source channel is switched off in the source settings. */
    fun filterBySource(items: List<WorkItem>?): List<WorkItem>? {
        val s = _uiState.value
        if (items == null || !s.sourceSettingsEnabled) return items
        return items.filter {
            when (WorkSource.fromKey(it.source ?: "")) {
                WorkSource.MANUAL -> s.showManualSource
                WorkSource.AI -> s.showAiSource
                WorkSource.CALDAV -> s.showCaldavSource
                WorkSource.PLUGIN -> s.showPluginSource
                WorkSource.EMAIL_AUTO -> s.showEmailSource
                else -> true
            }
        }
    }

    /** Loads the seven days of ISO week [weekOfYear] of [year] into weekData. */
    fun loadWeekData(year: Int, weekOfYear: Int, onDone: () -> Unit = {}) {
        // Week 1 is the week holding January 1 when that falls Monday to Thursday, as WeekView counts.
        val jan1 = LocalDate.of(year, 1, 1)
        val firstMonday = jan1.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            .let { if (jan1.dayOfWeek.value in 1..4) it else it.plusWeeks(1) }
        val monday = firstMonday.plusWeeks((weekOfYear - 1).toLong())
        _uiState.value = _uiState.value.copy(weekYear = year, weekOfYear = weekOfYear)
        viewModelScope.launch {
            val days = (0..6L).map { monday.plusDays(it).toString() }
            val week = mutableMapOf<String, DayData>()
            for (d in days) cache.snapshotToDayData(cache.getDaySnapshot(d))?.let { week[d] = it }
            _uiState.value = _uiState.value.copy(weekData = week.toMap())
            val token = tokenManager.getToken() ?: return@launch onDone()
            try {
                for (ym in days.map { it.substring(0, 7) }.distinct()) {
                    val resp = ApiClient.api.getMonthData(ym.substring(0, 4).toInt(), ym.substring(5).toInt(), "Bearer $token")
                    val body = resp.body() ?: continue
                    days.filter { it.startsWith(ym) }.forEach { d -> body[d]?.let { week[d] = it } ?: week.remove(d) }
                }
                _uiState.value = _uiState.value.copy(weekData = week.toMap(), isOffline = false)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isOffline = true)
            }
            onDone()
        }
    }

    /** Shows the cached holidays at once, then refreshes them from the server when the cache is old. */
    fun loadHolidays() {
        if (_uiState.value.holidays.isEmpty()) {
            val cached = try {
                prefs.getString("holiday_cache", null)?.let { Gson().fromJson<Map<String, HolidayInfo>>(it, HolidayCacheType().type) }
            } catch (_: Exception) { null }
            if (!cached.isNullOrEmpty()) _uiState.value = _uiState.value.copy(holidays = cached)
        }
        viewModelScope.launch { loadHolidaysCoroutine(true) }
    }
    // endregion
}
