package com.nordavik.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.SyncDayRequest
import com.nordavik.app.data.api.SyncDelete
import com.nordavik.app.data.api.SyncUpsert
import com.nordavik.app.data.local.CacheRepository
import com.nordavik.app.data.local.ConflictResult
import com.nordavik.app.data.local.DaySnapshotEntity
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.DayData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.nordavik.app.data.api.FeedbackRequest
import com.nordavik.app.data.api.KeyPolicyRequest
import com.nordavik.app.data.api.MediaCleanupRequest
import com.nordavik.app.data.api.MyApiKeyRequest
import com.nordavik.app.data.model.EmailConfigRequest
import com.nordavik.app.data.model.EmailStatsRequest
import android.content.SharedPreferences
import com.google.gson.Gson
import com.nordavik.app.data.model.HolidayInfo
import com.nordavik.app.data.model.WorkItem
import com.nordavik.app.ui.theme.WorkSource
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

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

    // region settings (issue 9)
    private val displayPrefs get() = getApplication<Application>().getSharedPreferences("wc_prefs", android.content.Context.MODE_PRIVATE)
    private val settingsGson = com.google.gson.Gson()
    private fun bearer() = "Bearer " + (tokenManager.getToken() ?: "")
    private fun username() = tokenManager.getUsername() ?: ""

    init {
        val p = displayPrefs
        _uiState.value = _uiState.value.copy(
            showCompany = p.getBoolean("show_company", true), showPersonal = p.getBoolean("show_personal", true),
            showChat = p.getBoolean("show_chat", true), chatStyle = p.getString("chat_style", "summary")!!,
            companyStyle = p.getString("company_style", "summary")!!, personalStyle = p.getString("personal_style", "summary")!!,
            sourceSettingsEnabled = p.getBoolean("source_settings_enabled", true),
            showManualSource = p.getBoolean("show_manual_source", true), showCaldavSource = p.getBoolean("show_caldav_source", true),
            showAiSource = p.getBoolean("show_ai_source", true), showPluginSource = p.getBoolean("show_plugin_source", true),
            showEmailSource = p.getBoolean("show_email_source", true),
        )
    }

    /** Stores one display setting locally (it survives a restart) and on the server. */
    private fun saveDisplaySetting(key: String, value: Any, apply: (CalendarUiState) -> CalendarUiState) {
        _uiState.value = apply(_uiState.value)
        displayPrefs.edit().apply { if (value is Boolean) putBoolean(key, value) else putString(key, value.toString()) }.apply()
        viewModelScope.launch { runCatching { ApiClient.api.updateSettings(mapOf(key to value.toString())) } }
    }

    fun setShowCompany(v: Boolean) = saveDisplaySetting("show_company", v) { it.copy(showCompany = v) }
    fun setShowPersonal(v: Boolean) = saveDisplaySetting("show_personal", v) { it.copy(showPersonal = v) }
    fun setShowChat(v: Boolean) = saveDisplaySetting("show_chat", v) { it.copy(showChat = v) }
    fun setChatStyle(v: String) = saveDisplaySetting("chat_style", v) { it.copy(chatStyle = v) }
    fun setCompanyStyle(v: String) = saveDisplaySetting("company_style", v) { it.copy(companyStyle = v) }
    fun setPersonalStyle(v: String) = saveDisplaySetting("personal_style", v) { it.copy(personalStyle = v) }
    fun setSourceSettingsEnabled(v: Boolean) = saveDisplaySetting("source_settings_enabled", v) { it.copy(sourceSettingsEnabled = v) }
    fun setShowManualSource(v: Boolean) = saveDisplaySetting("show_manual_source", v) { it.copy(showManualSource = v) }
    fun setShowCaldavSource(v: Boolean) = saveDisplaySetting("show_caldav_source", v) { it.copy(showCaldavSource = v) }
    fun setShowAiSource(v: Boolean) = saveDisplaySetting("show_ai_source", v) { it.copy(showAiSource = v) }
    fun setShowPluginSource(v: Boolean) = saveDisplaySetting("show_plugin_source", v) { it.copy(showPluginSource = v) }
    fun setShowEmailSource(v: Boolean) = saveDisplaySetting("show_email_source", v) { it.copy(showEmailSource = v) }

    // The two members below are issue 8's too (its region and viewmodel/LocalDeepSeek.kt): drop these on merging it.
    /** The user's own DeepSeek key (the preference NextGen uses too); blank when none is set. */
    var aiCustomApiKey: String
        get() = getApplication<Application>().getSharedPreferences("work_calendar_prefs", android.content.Context.MODE_PRIVATE).getString("ai_custom_api_key", null).orEmpty()
        set(value) { getApplication<Application>().getSharedPreferences("work_calendar_prefs", android.content.Context.MODE_PRIVATE).edit().putString("ai_custom_api_key", value).apply() }

    /** Balance of the user's own key at the LLM host, which answers where the backend does. */
    internal fun localDeepSeekBalance(apiKey: String): String {
        val req = okhttp3.Request.Builder().url(ApiClient.baseUrl.trimEnd('/') + "/user/balance").header("Authorization", "Bearer $apiKey").build()
        okhttp3.OkHttpClient().newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code}")
            val info = org.json.JSONObject(body).optJSONArray("balance_infos")?.optJSONObject(0) ?: return body
            return "¥%.2f（赠%.2f）".format(info.optDouble("total_balance", 0.0), info.optDouble("granted_balance", 0.0))
        }
    }

    fun loadAiBalance() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isBalanceLoading = true)
            val balance = try {
                val localKey = aiLocalKey()
                if (!_uiState.value.useServerKey && localKey.isNotBlank()) withContext(Dispatchers.IO) { fetchAiBalance(localKey) }
                else ApiClient.api.getAiBalance().body()?.let { b -> b.error ?: ((if (b.currency == "CNY") "¥" else "${b.currency ?: ""} ") + (b.balance ?: "--")) }
            } catch (e: Exception) { "获取失败: ${e.message}" }
            _uiState.value = _uiState.value.copy(aiBalance = balance, isBalanceLoading = false)
        }
    }

    fun saveMyApiKey(key: String, cb: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isApiKeyLoading = true)
            try {
                val resp = ApiClient.api.setMyApiKey(MyApiKeyRequest(key))
                val body = resp.body()
                if (resp.isSuccessful && body?.error == null) {
                    applyAiCustomApiKey(key)
                    _uiState.value = _uiState.value.copy(myApiKeyMask = body?.api_key_masked?.takeIf { body.has_api_key == true })
                    cb(true, if (key.isBlank()) "已清除 API Key" else "✅ API Key 已保存")
                    loadAiBalance()
                } else cb(false, body?.error ?: "保存失败 (${resp.code()})")
            } catch (e: Exception) {
                cb(false, "网络错误: ${e.message}")
            }
            _uiState.value = _uiState.value.copy(isApiKeyLoading = false)
        }
    }

    fun loadMyApiKey() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isApiKeyLoading = true)
            runCatching { ApiClient.api.getMyApiKey().body() }.getOrNull()?.let { b ->
                _uiState.value = _uiState.value.copy(myApiKeyMask = b.api_key_masked?.takeIf { b.has_api_key == true })
            }
            _uiState.value = _uiState.value.copy(isApiKeyLoading = false)
        }
    }

    fun saveUseServerKey(use: Boolean) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUseServerKeyLoading = true)
            runCatching { ApiClient.api.setKeyPolicy(KeyPolicyRequest(use)).body() }.getOrNull()?.let { b ->
                _uiState.value = _uiState.value.copy(useServerKey = b.use_server_key ?: use)
            }
            _uiState.value = _uiState.value.copy(isUseServerKeyLoading = false)
            loadAiBalance()
        }
    }

    fun loadUseServerKey() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUseServerKeyLoading = true)
            runCatching { ApiClient.api.getKeyPolicy().body() }.getOrNull()?.use_server_key?.let {
                _uiState.value = _uiState.value.copy(useServerKey = it)
            }
            _uiState.value = _uiState.value.copy(isUseServerKeyLoading = false)
        }
    }

    fun saveEmailConfig(addr: String, server: String, port: Int, pwd: String, interval: Int?, type: String, autoImport: String, cb: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isEmailLoading = true)
            try {
                val req = EmailConfigRequest(addr, server, port, pwd.ifEmpty { null }, fetchInterval = interval, emailType = type, autoImport = autoImport)
                val resp = ApiClient.api.setEmailConfig(req)
                if (resp.isSuccessful && resp.body()?.error == null) {
                    // The device keeps the password too, so it can read the mailbox itself.
                    val old = cache.getEmailConfigJson(username())?.let { settingsGson.fromJson(it, EmailConfigRequest::class.java) }
                    cache.setEmailConfigJson(username(), settingsGson.toJson(req.copy(password = req.password ?: old?.password)))
                    cb(true, "✅ 邮箱配置已保存")
                    loadEmailConfig()
                } else cb(false, resp.body()?.error ?: errorOf(resp) ?: "保存失败 (${resp.code()})")
            } catch (e: Exception) {
                cb(false, "网络错误: ${e.message}")
            }
            _uiState.value = _uiState.value.copy(isEmailLoading = false)
        }
    }

    fun loadEmailConfig() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isEmailLoading = true)
            runCatching { ApiClient.api.getEmailConfig().body() }.getOrNull()?.let { c ->
                val s = _uiState.value
                _uiState.value = s.copy(
                    emailConfigured = c.configured == true, emailAddress = c.emailAddress ?: "", emailServer = c.emailServer ?: "",
                    emailPort = c.emailPort ?: s.emailPort, emailPasswordMask = c.passwordMasked ?: "",
                    emailFetchInterval = c.emailFetchInterval ?: s.emailFetchInterval, emailType = c.emailType ?: s.emailType,
                    emailAutoImport = c.emailAutoImport ?: s.emailAutoImport,
                )
            }
            _uiState.value = _uiState.value.copy(isEmailLoading = false)
        }
    }

    /** Reads today's mail on the device with the saved account and reports it; without a local account the server fetches. */
    fun fetchEmailStats(cb: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isEmailFetching = true)
            try {
                val local = cache.getEmailConfigJson(username())?.let { settingsGson.fromJson(it, EmailConfigRequest::class.java) }
                if (local?.address != null && local.password != null) {
                    val r = withContext(Dispatchers.IO) { fetchEmailStatsResult(local.address, local.server ?: "", local.port ?: 993, local.password) }
                    if (r.rawError != null) cb(false, r.rawError)
                    else {
                        val mails = if (_uiState.value.emailAutoImport == "off") emptyList() else r.inboxMails.map {
                            mapOf("uid" to it.uid, "subject" to it.subject, "from" to (it.from ?: ""), "message_id" to (it.messageId ?: ""), "date" to it.date, "body" to it.body)
                        }
                        ApiClient.api.reportEmailStats(EmailStatsRequest(r.date, r.new, r.read, r.sent, r.inboxCount, r.titles, r.readTitles, r.sentTitles, 1, mails))
                        cb(true, "今日邮件 ${r.total} 封：未读 ${r.new}，已读 ${r.read}，已发 ${r.sent}")
                    }
                } else {
                    val resp = ApiClient.api.fetchEmailStats()
                    val b = resp.body()
                    if (resp.isSuccessful && b != null && b.error == null) cb(true, b.message ?: "今日邮件 ${b.total ?: 0} 封：未读 ${b.newCount ?: 0}，已读 ${b.read ?: 0}，已发 ${b.sent ?: 0}")
                    else cb(false, b?.error ?: errorOf(resp) ?: "抓取失败 (${resp.code()})")
                }
            } catch (e: Exception) {
                cb(false, "抓取失败: ${e.message}")
            }
            _uiState.value = _uiState.value.copy(isEmailFetching = false)
        }
    }

    private fun errorOf(resp: retrofit2.Response<*>): String? =
        runCatching { org.json.JSONObject(resp.errorBody()?.string() ?: "").optString("error").ifEmpty { null } }.getOrNull()

    fun manualSync() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSyncing = true)
            val n = syncAllPending()
            _uiState.value = _uiState.value.copy(isSyncing = false, lastSyncTime = System.currentTimeMillis(), cacheNotice = if (n < 0) "同步失败，稍后重试" else "✅ 已同步 $n 天")
            loadSyncStatus()
            loadDayData(_uiState.value.selectedDate.toString())
        }
    }

    /** Sends every day with unsynced local edits; returns the number of days synced, or -1 when offline. */
    suspend fun syncAllPending(): Int {
        var n = 0
        for (date in cache.getPendingSyncDates()) {
            try {
                if (syncDay(date)) n++
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isOffline = true)
                return -1
            }
        }
        _uiState.value = _uiState.value.copy(isOffline = false)
        return n
    }

    fun loadSyncStatus() {
        viewModelScope.launch {
            runCatching { ApiClient.api.getSyncStatus(bearer()).body() }.getOrNull()?.let { b ->
                val s = _uiState.value
                _uiState.value = s.copy(lastSyncAt = b.last_sync_at ?: "", nextSyncAt = b.next_sync_at ?: "",
                    syncInterval = b.interval_minutes ?: s.syncInterval, caldavLastSyncAt = b.caldav_last_sync_at ?: "")
            }
        }
    }

    fun resetConflictChoices() {
        viewModelScope.launch {
            for (key in cache.conflictChoices().keys.toList()) cache.clearConflictChoice(key)
            _uiState.value = _uiState.value.copy(conflictBatchMode = false, cacheNotice = "已重置冲突选择")
        }
    }

    fun setConflictBatchMode(v: Boolean) { _uiState.value = _uiState.value.copy(conflictBatchMode = v) }

    fun clearCache() {
        viewModelScope.launch {
            cache.clearAll()
            _uiState.value = _uiState.value.copy(cachedDates = cache.cachedSnapshotCount(), cacheNotice = "✅ 已清除解析缓存")
        }
    }

    private val exportFile get() = java.io.File(getApplication<Application>().getExternalFilesDir(null) ?: getApplication<Application>().filesDir, "workcalendar_export.json")

    /** Writes every cached day to a JSON file in the app's files folder. */
    fun exportData() {
        viewModelScope.launch {
            val days = cache.getMonthSnapshots("").mapNotNull { s -> cache.snapshotToDayData(s)?.let { s.date to it } }.toMap()
            val f = exportFile
            withContext(Dispatchers.IO) { f.writeText(settingsGson.toJson(days)) }
            _uiState.value = _uiState.value.copy(cacheNotice = "✅ 已导出 ${days.size} 天到 ${f.path}")
        }
    }

    /** Reads the file written by [exportData] back into the cache. */
    fun importData() {
        viewModelScope.launch {
            val f = exportFile
            if (!f.exists()) {
                _uiState.value = _uiState.value.copy(cacheNotice = "未找到导出文件 ${f.path}")
                return@launch
            }
            val type = object : com.google.gson.reflect.TypeToken<Map<String, DayData>>() {}.type
            val days: Map<String, DayData> = withContext(Dispatchers.IO) { settingsGson.fromJson(f.readText(), type) }
            for ((date, d) in days) {
                cache.saveDaySnapshot(date, d, "import")
                cache.saveDayItems(date, d)
            }
            _uiState.value = _uiState.value.copy(cachedDates = cache.cachedSnapshotCount(), cacheNotice = "✅ 已导入 ${days.size} 天")
        }
    }

    fun refreshStorage() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isStorageLoading = true)
            runCatching { fetchUserQuota().body() }.getOrNull()?.takeIf { it.ok == true }?.let { q ->
                _uiState.value = _uiState.value.copy(storageUsedMb = q.used_mb ?: 0.0, storageQuotaMb = q.quota_mb)
            }
            _uiState.value = _uiState.value.copy(isStorageLoading = false)
        }
    }

    /** mode "date" cleans one day (yyyy-MM-dd), "month" a whole month (yyyy-MM). */
    fun cleanupUserMedia(mode: String, value: String, cb: (String) -> Unit = CleanupUserMediaCallback) {
        viewModelScope.launch {
            val msg = try {
                val resp = requestMediaCleanup(if (mode == "month") MediaCleanupRequest(month = value) else MediaCleanupRequest(date = value))
                val b = resp.body()
                if (resp.isSuccessful && b?.ok == true) "✅ 已清理 ${b.deleted ?: 0} 个文件，释放 ${b.freed_kb ?: 0} KB"
                else "清理失败: " + (b?.error ?: errorOf(resp) ?: resp.code().toString())
            } catch (e: Exception) { "清理失败: ${e.message}" }
            cb(msg)
            refreshStorage()
        }
    }

    fun submitFeedback(description: String, cb: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                val resp = ApiClient.api.submitFeedback(FeedbackRequest(description, page = "settings", app_version = "1.9.97",
                    device = android.os.Build.MODEL, os_version = android.os.Build.VERSION.RELEASE))
                if (resp.isSuccessful && resp.body()?.ok == true) cb(true, "✅ 反馈已提交，谢谢！")
                else cb(false, resp.body()?.error ?: errorOf(resp) ?: "提交失败 (${resp.code()})")
            } catch (e: Exception) { cb(false, "网络错误: ${e.message}") }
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
