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
import kotlinx.coroutines.Job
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
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.MediaPreviewRequest
import com.nordavik.app.data.api.ModifyItemResponse
import com.nordavik.app.data.api.MoveItemRequest
import com.nordavik.app.data.model.UpdateLocationRequest
import retrofit2.Response
import com.nordavik.app.data.api.PomodoroBody
import com.nordavik.app.data.api.ScheduleSaveBody
import com.nordavik.app.data.api.ScheduleUpdateBody
import com.nordavik.app.data.api.TodoSaveBody
import com.nordavik.app.data.api.TodoUpdateBody
import com.nordavik.app.data.model.ScheduleEvent
import com.nordavik.app.data.model.ScheduleSaveResponse
import com.nordavik.app.data.model.TodoSaveResponse
import com.nordavik.app.reminder.ReminderScheduler
import android.content.Context
import com.nordavik.app.data.model.PendingConfirmItem
import com.nordavik.app.data.model.PendingConfirmRequest
import com.nordavik.app.data.model.PendingConfirmResponse
import com.nordavik.app.data.model.PendingItem
import com.nordavik.app.data.model.ReprocessRequest
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import com.nordavik.app.data.model.AIChatRequest
import com.nordavik.app.data.model.AIChatSyncMsg
import com.nordavik.app.data.model.AIChatSyncRequest
import com.nordavik.app.data.model.AIHistoryMsg
import com.nordavik.app.data.model.AiContextResponse
import com.nordavik.app.data.model.AiMemoryItem

/**
 * Extends AndroidViewModel so it can reach preferences, files and system services through the
 * Application instead of an Activity; the network callback registered during construction is
 * released again in onCleared.
 */
class CalendarViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Internal, like cache and _uiState, so code in this module that is handed this view model,
     * such as the actions launched with this@CalendarViewModel, can work with the same token,
     * cache and state.
     */
    internal val tokenManager = TokenManager.getInstance(app)
    internal val cache: CacheRepository = CacheRepository.getInstance(app)

    /**
     * Every change is a read-copy-write of the whole CalendarUiState; the read and the write must
     * not be split by a suspension, or a change another coroutine made in the meantime is
     * overwritten.
     */
    internal val _uiState = MutableStateFlow(CalendarUiState())
    /**
     * Read-only view for the UI; writes go through _uiState only.
     */
    val uiState: StateFlow<CalendarUiState> = _uiState

    // 查询指定日期的完整工作数据：缓存命中立即返回，后台静默向服务端刷新
    fun loadDayData(dateStr: String, forceRefresh: Boolean = false): Job {
        // The returned Job lets a caller such as loadMonth wait for or cancel the load; the cache
        // step and the server step run one after the other in this one coroutine.
        return viewModelScope.launch {
            // Clearing dayData lets step 1 put the cached snapshot back on screen; without
            // forceRefresh a day already shown, for example the month entry selectDate put there,
            // is kept until the server answers.
            if (forceRefresh) _uiState.value = _uiState.value.copy(dayData = null)

            // 1) 立即返回缓存（不管是在线还是离线场景）
            val cached = cache.getDaySnapshot(dateStr)
            // When there is no usable snapshot this is null: nothing is shown from the cache, and
            // a thrown error below is shown instead of being hidden.
            val cachedDayData = cache.snapshotToDayData(cached)
            // The cache only fills an empty screen; it never replaces a day already shown, which
            // may be newer than the snapshot.
            if (cachedDayData != null && _uiState.value.dayData == null) {
                _uiState.value = _uiState.value.copy(dayData = cachedDayData, error = null)
            }

            // 2) 后台静默同步服务端差异
            try {
                // Without a token the server step is skipped entirely: the cached day, if any,
                // stays, and neither error nor isOffline changes.
                val token = tokenManager.getToken()
                if (token != null) {
                    // One request per load; forceRefresh does not change the request, only what is
                    // shown while it runs.
                    val response = ApiClient.api.getDayData(dateStr, "Bearer $token")
                    if (response.isSuccessful && response.body() != null) {
                        val serverData = response.body()!!
                        // 检测冲突：只有缓存中有基线且与服务端不同时才算冲突
                        val hadConflictToResolve = suppressConflictDates.remove(dateStr)
                        // Compares against the snapshot read in step 1, the baseline from before
                        // this request.
                        val conflict = cache.detectConflict(cached, serverData)
                        // After a resolution the server's day becomes both the baseline and the
                        // screen without asking, even if it still differs from the local snapshot.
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
                            // The !! relies on detectConflict answering NONE or SERVER_NEW
                            // whenever there is no snapshot. Here neither the cache nor the screen
                            // is touched, so the cached day stays visible until the user picks a
                            // side.
                            maybeQueueConflict(cached!!, serverData, dateStr, entityId = "")
                            // 暂不覆盖基线，直到用户选择
                        } else {
                            // 同步到本地缓存
                            cache.saveDaySnapshot(dateStr, serverData, "server")
                            // Same order as in the resolved branch: snapshot, item rows, then the
                            // screen, which also clears the offline mark.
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
                    // With a cached day an exception shows only as offline, and error is cleared
                    // so an older message does not linger; without a cache the exception's message
                    // becomes the error.
                    _uiState.value = _uiState.value.copy(error = null, isOffline = true)
                } else {
                    _uiState.value = _uiState.value.copy(error = e.message)
                }
            } finally {
                // Runs on every path, including a failed or cancelled load, so the cached-day
                // count stays current.
                refreshCachedCount()
            }
        }
    }

    /** Dates whose conflict was just resolved: their next server answer is taken without asking. */
    internal val suppressConflictDates: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /**
     * Returns at once; the conflict is handled in its own coroutine, so loadDayData finishes
     * before the user is asked anything.
     */
    internal fun maybeQueueConflict(local: DaySnapshotEntity, server: DayData, dateStr: String, entityId: String = "") {
        viewModelScope.launch { MaybeQueueConflictAction(entityId, dateStr, this@CalendarViewModel, server, local).run() }
    }

    /** "server" takes the server's day as the new baseline; "local" keeps the local day and sends it. */
    internal suspend fun applyResolution(date: String, choice: String, server: DayData?) {
        // Without a token nothing is resolved and the date is not marked, so the next load finds
        // the conflict again.
        val token = tokenManager.getToken() ?: return
        if (choice == "server") {
            // A server day passed in is used as it is; otherwise it is fetched again, and a fetch
            // without a body returns without marking the date.
            val data = server ?: ApiClient.api.getDayData(date, "Bearer $token").body() ?: return
            cache.saveDaySnapshot(date, data, "server")
            cache.saveDayItems(date, data)
            // The cache is updated for any date, the screen only while that date is still the
            // selected one.
            if (_uiState.value.selectedDate.toString() == date) _uiState.value = _uiState.value.copy(dayData = data)
        } else if (!syncDay(date)) return
        // For "local", a syncDay that got no reply has already returned above, and an exception
        // from syncDay reaches the caller; only a resolution that went through marks the date, so
        // the next loadDayData takes the server's answer without raising a new conflict.
        suppressConflictDates.add(date)
    }

    /** Sends the day's unsynced local edits and applies what the server changed since the last revision. */
    internal suspend fun syncDay(date: String): Boolean {
        // Returns false without a token or without a reply body, leaving the edits unsynced; a
        // network error is thrown to the caller, which syncAllPending turns into the offline
        // result.
        val token = tokenManager.getToken() ?: return false
        // Each map from buildSyncUpserts must hold these seven keys with exactly these types; a
        // missing key or another type makes the cast throw and stops the whole sync before
        // anything is sent.
        val upserts = cache.buildSyncUpserts(date).map { m ->
            SyncUpsert(
                uuid = m["uuid"] as String, type = m["type"] as String, rev = m["rev"] as Int,
                text = m["text"] as String, summary = m["summary"] as String, detail = m["detail"] as String,
                source = m["source"] as String,
            )
        }
        // getValue throws NoSuchElementException when a delete row lacks "uuid" or "type", again
        // before the request goes out.
        val deletes = cache.buildSyncDeletes(date).map { SyncDelete(it.getValue("uuid"), it.getValue("type")) }
        // baseRev is the revision stored after the last successful sync of this day, so the server
        // knows which state these upserts and deletes start from.
        val resp = ApiClient.api.syncDay(date, SyncDayRequest(baseRev = cache.getDayRev(date), upserts = upserts, deletes = deletes), "Bearer $token")
        val body = resp.body() ?: return false
        // The order matters for the next call: local rows are marked synced, the server's changes
        // and deletes since baseRev are applied on top, and only then is the new revision stored,
        // so the next sync starts from the state these changes produced.
        cache.markAllSynced(date)
        cache.applyServerChanges(date, body.serverChanges, body.serverDeletes)
        cache.setDayRev(date, body.baseRev)
        return true
    }

    /**
     * Lookup order: a nickname, then a custom section's label, then the built-in Chinese name, and
     * finally the key itself; for example "chat" without a nickname gives "聊天", "" gives "全天" and
     * an unknown key "x" gives "x".
     */
    internal fun sectionLabel(section: String): String =
        _uiState.value.sectionNicknames[section]
            ?: _uiState.value.customSections.firstOrNull { it.key == section }?.label
            ?: when (section) { "company" -> "公司"; "personal" -> "个人"; "chat" -> "聊天"; "" -> "全天"; else -> section }

    /**
     * Takes the first three items over company, personal and chat in that order, skipping null
     * sections; with two company and five personal items it shows both company items and the first
     * personal one, each turned into text by PreviewHeadTextSelector and joined with "；".
     */
    internal fun preview(d: DayData?): String =
        listOfNotNull(d?.company, d?.personal, d?.chat).flatten().take(3).joinToString("；", transform = PreviewHeadTextSelector)

    fun refreshCachedCount() {
        // cachedSnapshotCount suspends, so the count is read first and only then copied into the
        // state, keeping read and write together.
        viewModelScope.launch { val n = cache.cachedSnapshotCount(); _uiState.value = _uiState.value.copy(cachedDates = n) }
    }

    // region settings
    private val displayPrefs get() = getApplication<Application>().getSharedPreferences("wc_prefs", android.content.Context.MODE_PRIVATE)
    /**
     * One Gson instance for the local email config and the export file.
     */
    private val settingsGson = com.google.gson.Gson()
    /**
     * Without a token this gives "Bearer " with nothing after it.
     */
    private fun bearer() = "Bearer " + (tokenManager.getToken() ?: "")
    private fun username() = tokenManager.getUsername() ?: ""

    /**
     * Property initializers and init blocks run top to bottom, so this runs after the fields
     * above; stored display settings are read once here, with every section and source shown and
     * the "summary" style for keys never saved.
     */
    init {
        val p = displayPrefs
        // getString with a non-null default returns that default for a missing key, which the !!
        // relies on.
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
        // The order makes the change visible at once: state first, then preferences, then the
        // server in the background.
        _uiState.value = apply(_uiState.value)
        // Booleans keep their type, which init reads back with getBoolean; any other value is
        // stored as its string, e.g. setChatStyle("summary") stores "summary" under "chat_style".
        displayPrefs.edit().apply { if (value is Boolean) putBoolean(key, value) else putString(key, value.toString()) }.apply()
        // The server gets every value as a string; a failure is swallowed by runCatching and not
        // retried, so the local value can differ from the server's until the next save.
        viewModelScope.launch { runCatching { ApiClient.api.updateSettings(mapOf(key to value.toString())) } }
    }

    /**
     * Each setter below only names its preference key and its state field; all share
     * saveDisplaySetting's order of steps.
     */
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

    /**
     * The loading flag is set first and cleared in the same final write as the balance, on every
     * path, because the catch turns any exception into a text.
     */
    fun loadAiBalance() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isBalanceLoading = true)
            val balance = try {
                val localKey = aiLocalKey()
                // The local key is used only when the server key is off and the key is not blank,
                // with the request on the IO dispatcher. Otherwise the server's error text wins;
                // "CNY" puts "¥" directly before the amount, any other currency is followed by a
                // space, so "USD" and "3.2" give "USD 3.2"; a missing amount shows "--", and a
                // reply without body leaves the balance null.
                if (!_uiState.value.useServerKey && localKey.isNotBlank()) withContext(Dispatchers.IO) { fetchAiBalance(localKey) }
                else ApiClient.api.getAiBalance().body()?.let { b -> b.error ?: ((if (b.currency == "CNY") "¥" else "${b.currency ?: ""} ") + (b.balance ?: "--")) }
            } catch (e: Exception) { "获取失败: ${e.message}" }
            _uiState.value = _uiState.value.copy(aiBalance = balance, isBalanceLoading = false)
        }
    }

    /**
     * Success needs a 2xx reply with no error in the body; only then is the key applied locally,
     * the mask shown and the balance reloaded. A blank key clears it, with the matching message.
     */
    fun saveMyApiKey(key: String, cb: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isApiKeyLoading = true)
            try {
                val resp = ApiClient.api.setMyApiKey(MyApiKeyRequest(key))
                val body = resp.body()
                if (resp.isSuccessful && body?.error == null) {
                    applyAiCustomApiKey(key)
                    // The mask is shown only when has_api_key is exactly true; otherwise it
                    // becomes null, hiding an older mask.
                    _uiState.value = _uiState.value.copy(myApiKeyMask = body?.api_key_masked?.takeIf { body.has_api_key == true })
                    cb(true, if (key.isBlank()) "已清除 API Key" else "✅ API Key 已保存")
                    // The balance depends on the key, so it is loaded again after every successful
                    // save.
                    loadAiBalance()
                } else cb(false, body?.error ?: "保存失败 (${resp.code()})")
            } catch (e: Exception) {
                cb(false, "网络错误: ${e.message}")
            }
            // Reached after success and failure alike, because the catch swallows the exception.
            _uiState.value = _uiState.value.copy(isApiKeyLoading = false)
        }
    }

    /**
     * A failed load keeps the mask already shown; only a reply body replaces it.
     */
    fun loadMyApiKey() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isApiKeyLoading = true)
            runCatching { ApiClient.api.getMyApiKey().body() }.getOrNull()?.let { b ->
                _uiState.value = _uiState.value.copy(myApiKeyMask = b.api_key_masked?.takeIf { b.has_api_key == true })
            }
            _uiState.value = _uiState.value.copy(isApiKeyLoading = false)
        }
    }

    /**
     * The server's answer wins; a reply without use_server_key keeps the requested value, and a
     * failed call leaves useServerKey unchanged.
     */
    fun saveUseServerKey(use: Boolean) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUseServerKeyLoading = true)
            runCatching { ApiClient.api.setKeyPolicy(KeyPolicyRequest(use)).body() }.getOrNull()?.let { b ->
                _uiState.value = _uiState.value.copy(useServerKey = b.use_server_key ?: use)
            }
            _uiState.value = _uiState.value.copy(isUseServerKeyLoading = false)
            // Reloaded after the flag is cleared, whatever the outcome, since the balance shown
            // depends on which key is in use.
            loadAiBalance()
        }
    }

    /**
     * Only a reply that carries use_server_key changes the state; anything else just clears the
     * flag.
     */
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
                // An empty password is sent as null rather than as an empty string.
                val req = EmailConfigRequest(addr, server, port, pwd.ifEmpty { null }, fetchInterval = interval, emailType = type, autoImport = autoImport)
                val resp = ApiClient.api.setEmailConfig(req)
                // Success needs a 2xx reply with no error in its body.
                if (resp.isSuccessful && resp.body()?.error == null) {
                    // The device keeps the password too, so it can read the mailbox itself.
                    val old = cache.getEmailConfigJson(username())?.let { settingsGson.fromJson(it, EmailConfigRequest::class.java) }
                    // The device keeps its own copy per username, and an empty password entry
                    // keeps the one stored before: a new password replaces it, while an empty
                    // entry sends null and reuses old?.password. A stored copy that cannot be
                    // parsed throws here and ends in the network-error message.
                    cache.setEmailConfigJson(username(), settingsGson.toJson(req.copy(password = req.password ?: old?.password)))
                    cb(true, "✅ 邮箱配置已保存")
                    // Reloaded so the fields and the masked password on screen come from the
                    // server.
                    loadEmailConfig()
                } else cb(false, resp.body()?.error ?: errorOf(resp) ?: "保存失败 (${resp.code()})")
            } catch (e: Exception) {
                cb(false, "网络错误: ${e.message}")
            }
            // Cleared after success and failure alike.
            _uiState.value = _uiState.value.copy(isEmailLoading = false)
        }
    }

    fun loadEmailConfig() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isEmailLoading = true)
            // Without a body nothing changes. configured is true only when the server says exactly
            // true; address, server and password mask fall back to "", while port, interval, type
            // and auto import keep the values already shown.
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
                // The local path needs both a stored address and a stored password; a missing
                // server becomes "" and a missing port 993, the usual IMAP-over-TLS port, and the
                // mailbox is read on the IO dispatcher.
                val local = cache.getEmailConfigJson(username())?.let { settingsGson.fromJson(it, EmailConfigRequest::class.java) }
                if (local?.address != null && local.password != null) {
                    val r = withContext(Dispatchers.IO) { fetchEmailStatsResult(local.address, local.server ?: "", local.port ?: 993, local.password) }
                    // rawError holds a failure of the local read; then nothing is reported to the
                    // server.
                    if (r.rawError != null) cb(false, r.rawError)
                    else {
                        // With auto import "off" only counts and titles are reported, without mail
                        // bodies; otherwise each inbox mail goes as a map, with a missing sender
                        // or message id sent as "".
                        val mails = if (_uiState.value.emailAutoImport == "off") emptyList() else r.inboxMails.map {
                            mapOf("uid" to it.uid, "subject" to it.subject, "from" to (it.from ?: ""), "message_id" to (it.messageId ?: ""), "date" to it.date, "body" to it.body)
                        }
                        // The report's reply is not read: the callback says success unless this
                        // call throws.
                        ApiClient.api.reportEmailStats(EmailStatsRequest(r.date, r.new, r.read, r.sent, r.inboxCount, r.titles, r.readTitles, r.sentTitles, 1, mails))
                        cb(true, "今日邮件 ${r.total} 封：未读 ${r.new}，已读 ${r.read}，已发 ${r.sent}")
                    }
                } else {
                    // Without a complete local account the server reads the mailbox itself.
                    val resp = ApiClient.api.fetchEmailStats()
                    val b = resp.body()
                    // Success needs 2xx, a body and no error; the server's message wins, else the
                    // counts are built with 0 for missing numbers, and a failure's text falls back
                    // to the error body's error, then the status code.
                    if (resp.isSuccessful && b != null && b.error == null) cb(true, b.message ?: "今日邮件 ${b.total ?: 0} 封：未读 ${b.newCount ?: 0}，已读 ${b.read ?: 0}，已发 ${b.sent ?: 0}")
                    else cb(false, b?.error ?: errorOf(resp) ?: "抓取失败 (${resp.code()})")
                }
            } catch (e: Exception) {
                cb(false, "抓取失败: ${e.message}")
            }
            _uiState.value = _uiState.value.copy(isEmailFetching = false)
        }
    }

    /**
     * Gives the "error" field of a JSON error body, or null when the body is missing, is not JSON
     * or has an empty error. OkHttp's errorBody can be read only once, so errText or any other
     * reader must not run on the same response after this.
     */
    private fun errorOf(resp: retrofit2.Response<*>): String? =
        runCatching { org.json.JSONObject(resp.errorBody()?.string() ?: "").optString("error").ifEmpty { null } }.getOrNull()

    fun manualSync() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSyncing = true)
            val n = syncAllPending()
            // lastSyncTime is set even when the sync failed; a negative n is the offline case from
            // syncAllPending.
            _uiState.value = _uiState.value.copy(isSyncing = false, lastSyncTime = System.currentTimeMillis(), cacheNotice = if (n < 0) "同步失败，稍后重试" else "✅ 已同步 $n 天")
            loadSyncStatus()
            // The selected day is reloaded last, so it shows what the sync wrote into the cache
            // and what the server now holds.
            loadDayData(_uiState.value.selectedDate.toString())
        }
    }

    /** Sends every day with unsynced local edits; returns the number of days synced, or -1 when offline. */
    suspend fun syncAllPending(): Int {
        var n = 0
        // The first exception ends the loop and returns -1 even if earlier days were already
        // synced: with three pending days and an exception on the second, the first is synced but
        // -1 is reported. A day whose syncDay returns false is not counted, and the loop goes on.
        for (date in cache.getPendingSyncDates()) {
            try {
                if (syncDay(date)) n++
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isOffline = true)
                // -1 is what makes manualSync show the failure notice.
                return -1
            }
        }
        // Reached only when no day threw, including the case of no pending days, which returns 0.
        _uiState.value = _uiState.value.copy(isOffline = false)
        return n
    }

    fun loadSyncStatus() {
        viewModelScope.launch {
            // Missing times show as "", a missing interval keeps the current one, and a failed
            // call changes nothing.
            runCatching { ApiClient.api.getSyncStatus(bearer()).body() }.getOrNull()?.let { b ->
                val s = _uiState.value
                _uiState.value = s.copy(lastSyncAt = b.last_sync_at ?: "", nextSyncAt = b.next_sync_at ?: "",
                    syncInterval = b.interval_minutes ?: s.syncInterval, caldavLastSyncAt = b.caldav_last_sync_at ?: "")
            }
        }
    }

    fun resetConflictChoices() {
        viewModelScope.launch {
            // The keys are copied with toList first, so clearing choices does not change the
            // collection being iterated.
            for (key in cache.conflictChoices().keys.toList()) cache.clearConflictChoice(key)
            _uiState.value = _uiState.value.copy(conflictBatchMode = false, cacheNotice = "已重置冲突选择")
        }
    }

    /**
     * Only the screen flag; nothing is stored or sent.
     */
    fun setConflictBatchMode(v: Boolean) { _uiState.value = _uiState.value.copy(conflictBatchMode = v) }

    fun clearCache() {
        viewModelScope.launch {
            // clearAll completes before the count, so the notice comes with the count after
            // clearing.
            cache.clearAll()
            val n = cache.cachedSnapshotCount() // counted before the copy, which must not outlive a suspension
            _uiState.value = _uiState.value.copy(cachedDates = n, cacheNotice = "✅ 已清除解析缓存")
        }
    }

    /**
     * Export and import share this path: the app's external files folder, or the internal filesDir
     * when getExternalFilesDir returns null, e.g. while external storage is unavailable.
     */
    private val exportFile get() = java.io.File(getApplication<Application>().getExternalFilesDir(null) ?: getApplication<Application>().filesDir, "workcalendar_export.json")

    /** Writes every cached day to a JSON file in the app's files folder. */
    fun exportData() {
        viewModelScope.launch {
            // Snapshots that do not convert to DayData are left out; the map is keyed by the
            // snapshot's date string, and a later snapshot of the same date replaces an earlier
            // one in toMap.
            val days = cache.getMonthSnapshots("").mapNotNull { s -> cache.snapshotToDayData(s)?.let { s.date to it } }.toMap()
            val f = exportFile
            // The file is overwritten on each export, and the write runs on the IO dispatcher
            // instead of the main thread.
            withContext(Dispatchers.IO) { f.writeText(settingsGson.toJson(days)) }
            _uiState.value = _uiState.value.copy(cacheNotice = "✅ 已导出 ${days.size} 天到 ${f.path}")
        }
    }

    /** Reads the file written by [exportData] back into the cache. */
    fun importData() {
        viewModelScope.launch {
            val f = exportFile
            // Without the file nothing changes, and the path it was expected at is shown.
            if (!f.exists()) {
                _uiState.value = _uiState.value.copy(cacheNotice = "未找到导出文件 ${f.path}")
                return@launch
            }
            // An anonymous TypeToken subclass keeps the generic Map<String, DayData> type at
            // runtime, which Gson needs to build DayData values instead of plain maps.
            val type = object : com.google.gson.reflect.TypeToken<Map<String, DayData>>() {}.type
            val days: Map<String, DayData> = withContext(Dispatchers.IO) { settingsGson.fromJson(f.readText(), type) }
            for ((date, d) in days) {
                // Each day is saved with the source "import", through the same two save calls used
                // for server answers.
                cache.saveDaySnapshot(date, d, "import")
                cache.saveDayItems(date, d)
            }
            val n = cache.cachedSnapshotCount() // counted before the copy, which must not outlive a suspension
            _uiState.value = _uiState.value.copy(cachedDates = n, cacheNotice = "✅ 已导入 ${days.size} 天")
        }
    }

    fun refreshStorage() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isStorageLoading = true)
            // Only a reply with ok exactly true is used; a missing used_mb shows 0.0, while the
            // quota is taken as it comes.
            runCatching { fetchUserQuota().body() }.getOrNull()?.takeIf { it.ok == true }?.let { q ->
                _uiState.value = _uiState.value.copy(storageUsedMb = q.used_mb ?: 0.0, storageQuotaMb = q.quota_mb)
            }
            _uiState.value = _uiState.value.copy(isStorageLoading = false)
        }
    }

    /** mode "date" cleans one day (yyyy-MM-dd), "month" a whole month (yyyy-MM). */
    fun cleanupUserMedia(mode: String, value: String, cb: (String) -> Unit = CleanupUserMediaCallback) {
        // Any mode other than "month" is sent as a single day, so the value must then be
        // yyyy-MM-dd.
        viewModelScope.launch {
            val msg = try {
                val resp = requestMediaCleanup(if (mode == "month") MediaCleanupRequest(month = value) else MediaCleanupRequest(date = value))
                val b = resp.body()
                // Success needs a 2xx reply and ok true, with missing counts shown as 0; a
                // failure's text comes from the body's error, then the error body, then the status
                // code.
                if (resp.isSuccessful && b?.ok == true) "✅ 已清理 ${b.deleted ?: 0} 个文件，释放 ${b.freed_kb ?: 0} KB"
                else "清理失败: " + (b?.error ?: errorOf(resp) ?: resp.code().toString())
            } catch (e: Exception) { "清理失败: ${e.message}" }
            // The callback gets exactly one message per attempt, before the storage refresh
            // starts.
            cb(msg)
            // Storage use is refreshed after every attempt, failed or not.
            refreshStorage()
        }
    }

    fun submitFeedback(description: String, cb: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                // The request also carries the page name "settings", plus the device model and OS
                // release from android.os.Build.
                val resp = ApiClient.api.submitFeedback(FeedbackRequest(description, page = "settings", app_version = "1.9.97",
                    device = android.os.Build.MODEL, os_version = android.os.Build.VERSION.RELEASE))
                if (resp.isSuccessful && resp.body()?.ok == true) cb(true, "✅ 反馈已提交，谢谢！")
                else cb(false, resp.body()?.error ?: errorOf(resp) ?: "提交失败 (${resp.code()})")
            } catch (e: Exception) { cb(false, "网络错误: ${e.message}") }
        }
    }

    /** When the network comes back, the offline edits are synced. */
    private val networkCallback = object : android.net.ConnectivityManager.NetworkCallback() {
        // The system calls onAvailable on its own thread; launching in viewModelScope moves the
        // sync onto the main dispatcher, where the state is written.
        override fun onAvailable(network: android.net.Network) { viewModelScope.launch { syncOnAvailable() } }
    }
    /**
     * Looked up once here because both registering and unregistering need it.
     */
    private val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)!!
    /**
     * This init block must stay below networkCallback and connectivity, since initializers run in
     * order. Registering also reports the current default network if there is one, so a sync
     * attempt starts right after construction when online.
     */
    init { connectivity.registerDefaultNetworkCallback(networkCallback) }
    /**
     * Unregistering lets the system drop its reference to the callback, which would otherwise keep
     * this view model alive after it is cleared.
     */
    override fun onCleared() = connectivity.unregisterNetworkCallback(networkCallback)
    // endregion

    // region app shell, month and week
    /** The app's own preferences (holiday cache and the like). */
    internal val prefs: SharedPreferences by lazy { SecurePrefsProvider(getApplication())() }

    /** The month load in flight; a newer load replaces it, so an older month's answer never lands last. */
    private var monthJob: Job? = null

    fun loadMonthData(year: Int, month: Int, force: Boolean = false) {
        monthJob?.cancel()
        // The Job is kept so the next loadMonthData or refreshMonthForce can cancel it; force is
        // passed on unchanged.
        monthJob = viewModelScope.launch { LoadMonthDataAction(force, this@CalendarViewModel, year, month).run() }
    }

    /** Shows [year]/[month] and loads its days. */
    fun setMonth(year: Int, month: Int) {
        // The shown month changes at once, before any of its days are loaded.
        _uiState.value = _uiState.value.copy(currentYear = year, currentMonth = month)
        loadMonthData(year, month)
    }

    fun refreshMonthForce(year: Int, month: Int, onDone: () -> Unit) {
        monthJob?.cancel()
        monthJob = viewModelScope.launch {
            // onDone sits in finally, so it runs even when a newer load cancels this one, and a
            // refresh indicator the caller started always stops.
            try { LoadMonthDataAction(true, this@CalendarViewModel, year, month).run() } finally { onDone() }
        }
    }

    /** Shows [date]: its entry of the loaded month at once (none when absent), then its day from the cache and server. */
    fun selectDate(date: LocalDate) {
        // With the month loaded, its entry is shown at once and loadDayData keeps it until the
        // server answers; with no entry dayData becomes null, so loadDayData fills it from the
        // cache.
        _uiState.value = _uiState.value.copy(selectedDate = date, dayData = _uiState.value.monthData?.get(date.toString()))
        loadDayData(date.toString())
    }

    fun loadTodoOverview() {
        viewModelScope.launch {
            // Without a token nothing happens and the loading flag is never set.
            val token = tokenManager.getToken() ?: return@launch
            _uiState.value = _uiState.value.copy(isTodoOverviewLoading = true)
            try {
                val resp = ApiClient.api.getTodoOverview("Bearer $token")
                val body = resp.body()
                // A failed or empty reply keeps the overview already shown.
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
            loadTodos(_uiState.value.selectedDate, true)
        }
    }

    /**
     * MutableStateFlow skips a new value equal to the current one, so setting the same text again
     * while it is still set emits nothing; toastMessage has to be cleared in between.
     */
    fun showToast(msg: String) {
        _uiState.value = _uiState.value.copy(toastMessage = msg)
    }

    /** Drops the items whose source channel is switched off in the source settings. */
    fun filterBySource(items: List<WorkItem>?): List<WorkItem>? {
        val s = _uiState.value
        // With the master switch off, or for a null list, the items come back unchanged.
        if (items == null || !s.sourceSettingsEnabled) return items
        return items.filter {
            // A null source is looked up as ""; sources outside the five listed channels fall to
            // the else branch and are always kept.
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
        // When January 1 is a Wednesday, previousOrSame gives the Monday two days before it, in
        // the old year, and week 1 starts there; when it is a Friday, that Monday is pushed one
        // week on, to the Monday three days after January 1.
        val firstMonday = jan1.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            .let { if (jan1.dayOfWeek.value in 1..4) it else it.plusWeeks(1) }
        // Week n starts n − 1 weeks after that Monday, so week 3 starts two weeks later.
        val monday = firstMonday.plusWeeks((weekOfYear - 1).toLong())
        // The shown week changes at once, before its days arrive.
        _uiState.value = _uiState.value.copy(weekYear = year, weekOfYear = weekOfYear)
        viewModelScope.launch {
            val days = (0..6L).map { monday.plusDays(it).toString() }
            val week = mutableMapOf<String, DayData>()
            // Cached days are shown first; days without a snapshot are simply absent from the map.
            for (d in days) cache.snapshotToDayData(cache.getDaySnapshot(d))?.let { week[d] = it }
            _uiState.value = _uiState.value.copy(weekData = week.toMap())
            // Without a token the cached week stays and onDone is still called.
            val token = tokenManager.getToken() ?: return@launch onDone()
            try {
                // A week can span two months, or two years, so one month request is made per
                // distinct "yyyy-MM" prefix of its seven days; Monday in one month and Sunday in
                // the next gives two requests.
                for (ym in days.map { it.substring(0, 7) }.distinct()) {
                    // The prefix is split into the year, its first four characters, and the month
                    // after the dash.
                    val resp = ApiClient.api.getMonthData(ym.substring(0, 4).toInt(), ym.substring(5).toInt(), "Bearer $token")
                    val body = resp.body() ?: continue
                    // The server's month decides: a day it returns replaces the cached one, and a
                    // day of that month it lacks is removed even if it was cached. A month whose
                    // reply has no body is skipped and keeps its cached days.
                    days.filter { it.startsWith(ym) }.forEach { d -> body[d]?.let { week[d] = it } ?: week.remove(d) }
                }
                // The merged week replaces the cached one and clears the offline mark.
                _uiState.value = _uiState.value.copy(weekData = week.toMap(), isOffline = false)
            } catch (e: Exception) {
                // On an exception the cached week stays on screen, and changes already made to
                // week are not shown.
                _uiState.value = _uiState.value.copy(isOffline = true)
            }
            // Reached after success and after any caught exception.
            onDone()
        }
    }

    /** Shows the cached holidays at once, then refreshes them from the server when the cache is old. */
    fun loadHolidays() {
        if (_uiState.value.holidays.isEmpty()) {
            // The stored cache is read only when no holidays are in memory yet; JSON that does not
            // parse counts as no cache.
            val cached = try {
                prefs.getString("holiday_cache", null)?.let { Gson().fromJson<Map<String, HolidayInfo>>(it, HolidayCacheType().type) }
            } catch (_: Exception) { null }
            // An empty or missing cache leaves the state alone.
            if (!cached.isNullOrEmpty()) _uiState.value = _uiState.value.copy(holidays = cached)
        }
        // The server refresh is started every time, also when memory already held holidays.
        viewModelScope.launch { loadHolidaysCoroutine(false) }
    }
    // endregion

    // region day view and work items

    /** Day route loader: [ym] is the selected date's "yyyyMM"; reloads the selected day, from the server when [refresh]. */
    fun loadMonth(ym: String, refresh: Boolean): Job {
        // Returns loadDayData's Job for the selected day, with forceRefresh following refresh.
        return loadDayData(_uiState.value.selectedDate.toString(), refresh)
    }

    /** Reloads [date] from the server, skipping the cached snapshot, and calls [onDone] when finished. */
    fun refreshDayForce(date: LocalDate, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                refreshDayFromServer(date.toString())
            } catch (e: Exception) {
                // A thrown error shows its message and marks offline; a missing token or an empty
                // reply leaves the screen as it is.
                _uiState.value = _uiState.value.copy(isOffline = true, error = e.message)
            } finally {
                // onDone runs on every path, so the caller's indicator always stops.
                onDone()
            }
        }
    }

    /** Adds an item to [type] ("company"/"personal") of the selected day: local cache first, then the item endpoint. */
    fun addItem(type: String, text: String, location: String, startTime: String, endTime: String) {
        val date = _uiState.value.selectedDate.toString()
        viewModelScope.launch {
            // The cache assigns the uuid, with text used as both text and summary and an empty
            // detail; start and end time go only to the screen and to the request.
            val uuid = cache.localAddItem(date, type, text, text, "", location)
            // Shown at once with rev 1 and source "manual", before the server answers;
            // sendItemChange later replaces the whole day with the server's version.
            showLocal(date, type) { it + WorkItem(text = text, summary = text, startTime = startTime, endTime = endTime, source = "manual", location = location, uuid = uuid, rev = 1) }
            // sendItemChange sends the add, then refreshes the day whatever the reply.
            sendItemChange(date) { token ->
                val item = mapOf("text" to text, "summary" to text, "detail" to "", "location" to location,
                    "start_time" to startTime, "end_time" to endTime, "uuid" to uuid)
                // Only a 2xx reply marks the row synced; otherwise it stays unsynced for the next
                // syncDay.
                ApiClient.api.addItem(date, AddItemRequest(type, item), token).also { if (it.isSuccessful) cache.markSynced(date, uuid) }
            }
        }
    }

    /**
     * Saves an edited item. A non-blank [targetSection] other than [type], or a non-blank [targetDate] other than the
     * selected day, moves the item there afterwards.
     */
    fun updateItem(
        type: String, uuid: String, summary: String, detail: String, location: String,
        startTime: String, endTime: String, targetDate: String, targetSection: String,
    ) {
        val date = _uiState.value.selectedDate.toString()
        viewModelScope.launch {
            // The cache gets summary as both text and summary, plus detail; location and times go
            // only to the screen and the server.
            cache.localUpdateItem(date, uuid, summary, summary, detail)
            showLocal(date, type) { list ->
                list.map { if (it.uuid == uuid) it.copy(summary = summary, text = summary, detail = detail, location = location, startTime = startTime, endTime = endTime) else it }
            }
            val item = mapOf("summary" to summary, "detail" to detail, "location" to location, "start_time" to startTime, "end_time" to endTime)
            // Blank targets mean "stay": targetSection "personal" for a "company" item with a
            // blank targetDate gives a move to personal on the same day, and the move request then
            // carries no target date because takeIf yields null.
            val toSection = targetSection.ifBlank { type }
            val toDate = targetDate.ifBlank { date }
            sendItemChange(date) { token ->
                val resp = ApiClient.api.updateItemByUuid(date, type, uuid, AddItemRequest(type, item), token)
                // A failed update, or an edit without a move, ends here, and that reply is what
                // sendItemChange checks; only a successful one marks the row synced.
                if (!resp.isSuccessful || (toSection == type && toDate == date)) return@sendItemChange resp.also { if (it.isSuccessful) cache.markSynced(date, uuid) }
                // The row is marked synced once the update went through; from here on the move's
                // reply is the one sendItemChange checks and reports.
                cache.markSynced(date, uuid)
                // targetDate is set only when the day changes; a section-only move sends null.
                ApiClient.api.moveItem(date, MoveItemRequest(type, toSection, uuid = uuid, targetDate = toDate.takeIf { it != date }), token)
            }
        }
    }

    /** Edits the summary and detail of an item (used for chat items), keeping its other fields. */
    fun editItem(type: String, uuid: String, summary: String, detail: String) {
        // Location and times come from the item as currently shown; when the uuid is not on screen
        // they are sent blank, and the blank targets mean no move.
        val old = sectionItems(_uiState.value.dayData, type).firstOrNull { it.uuid == uuid }
        updateItem(type, uuid, summary, detail, old?.location ?: "", old?.startTime ?: "", old?.endTime ?: "", "", "")
    }

    /** Moves an item of the selected day from section [src] to [tgt]. */
    fun moveItem(src: String, uuid: String, tgt: String) {
        // A move to the same section does nothing, not even a request.
        if (src == tgt) return
        val date = _uiState.value.selectedDate.toString()
        viewModelScope.launch {
            // Taken from the screen before showLocal removes it below.
            val moved = sectionItems(_uiState.value.dayData, src).firstOrNull { it.uuid == uuid }
            // The position passed is the target list's current size, the same place showLocal
            // appends the item to.
            cache.localMoveItem(date, uuid, src, tgt, sectionItems(_uiState.value.dayData, tgt).size)
            showLocal(date, src) { list -> list.filter { it.uuid != uuid } }
            // If the item was not on screen, only its removal is shown; the server reply refreshes
            // the day anyway.
            if (moved != null) showLocal(date, tgt) { it + moved }
            // Same pattern as the other edits: a 2xx move marks the row synced, then the day is
            // refreshed.
            sendItemChange(date) { token ->
                ApiClient.api.moveItem(date, MoveItemRequest(src, tgt, uuid = uuid), token).also { if (it.isSuccessful) cache.markSynced(date, uuid) }
            }
        }
    }

    /** Deletes an item of the selected day: soft delete in the cache, then the item endpoint (or, offline, the next day sync). */
    fun deleteItem(type: String, uuid: String) {
        val date = _uiState.value.selectedDate.toString()
        viewModelScope.launch {
            cache.localSoftDelete(date, uuid)
            showLocal(date, type) { list -> list.filter { it.uuid != uuid } }
            // Only a 2xx reply marks the deletion synced.
            sendItemChange(date) { token ->
                ApiClient.api.deleteItemByUuid(date, type, uuid, token).also { if (it.isSuccessful) cache.markSynced(date, uuid) }
            }
        }
    }

    /** Sets the selected day's work location (blank clears it). */
    fun updateDayLocation(loc: String) {
        val date = _uiState.value.selectedDate.toString()
        viewModelScope.launch {
            // Only the screen changes, and only while a day is loaded; the cache is not written
            // here.
            _uiState.value.dayData?.let { if (_uiState.value.selectedDate.toString() == date) _uiState.value = _uiState.value.copy(dayData = it.copy(location = loc)) }
            // The request uses date, captured before launching, even if the user has left the day
            // by now.
            sendItemChange(date) { token ->
                val resp = ApiClient.api.updateDayLocation(date, UpdateLocationRequest(loc), token)
                // Returning null means there is no reply to check; a refusal is thrown instead, so
                // it takes sendItemChange's catch path: its message is toasted and isOffline is
                // set.
                if (resp.isSuccessful) null else throw java.io.IOException("地点保存失败(${resp.code()})")
            }
        }
    }

    /** Re-sorts the items of [section] into company/personal by the server's parser, moving those it places elsewhere. */
    fun batchClassify(section: String) {
        val date = _uiState.value.selectedDate.toString()
        // Items without a uuid can't be moved and are left out; with none left nothing is sent.
        val items = sectionItems(_uiState.value.dayData, section).filter { !it.uuid.isNullOrBlank() }
        if (items.isEmpty()) return
        viewModelScope.launch {
            sendItemChange(date) { token ->
                val text = items.joinToString("\n") { (it.summary ?: it.text ?: "").replace('\n', ' ').ifBlank { "-" } }
                val resp = ApiClient.mediaApi.reparsePreview(MediaPreviewRequest(text = text), token)
                // A reply without a parsed list is thrown as an error and shown by
                // sendItemChange's catch.
                val parsed = resp.body()?.parsedItems ?: throw java.io.IOException(resp.body()?.error ?: "分类失败(${resp.code()})")
                var moved = 0
                items.forEachIndexed { i, item ->
                    val to = parsed.getOrNull(i)?.get("type")
                    // Only a move to the other of company or personal counts; an item parsed as
                    // its own section, as anything else, or with no entry at index i stays where
                    // it is.
                    if (to != null && to != section && (to == "company" || to == "personal")) {
                        // The cache moves first, to position 0; when the server refuses, the
                        // cached move stays unsynced and the item is not counted.
                        cache.localMoveItem(date, item.uuid!!, section, to, 0)
                        // Each move is its own request; moved counts only those the server
                        // accepted.
                        if (ApiClient.api.moveItem(date, MoveItemRequest(section, to, uuid = item.uuid), token).isSuccessful) {
                            cache.markSynced(date, item.uuid)
                            moved++
                        }
                    }
                }
                // With two of five items moved, the toast reads "已重新分类 2 条".
                _uiState.value = _uiState.value.copy(toastMessage = "已重新分类 $moved 条")
                // Null tells sendItemChange there is no reply to check, so it goes straight to
                // reloading the day.
                null
            }
        }
    }

    /**
     * Any key other than the three built-in sections is a custom section in customData; a missing
     * list is empty.
     */
    private fun sectionItems(d: DayData?, section: String): List<WorkItem> = when (section) {
        "company" -> d?.company
        "personal" -> d?.personal
        "chat" -> d?.chat
        else -> d?.customData?.get(section)
    } ?: emptyList()

    /** Shows a local change of one section at once, while the selected day is still [date]. */
    private fun showLocal(date: String, section: String, change: (List<WorkItem>) -> List<WorkItem>) {
        val s = _uiState.value
        // A change for a day the user has already left is not drawn.
        if (s.selectedDate.toString() != date) return
        // With no day loaded an empty DayData is the base, so an item added before the day arrives
        // is still shown.
        val d = s.dayData ?: DayData()
        // The change gets the current list, possibly empty, and returns the new one.
        val list = change(sectionItems(d, section))
        // A custom section gets its list added or replaced in customData, leaving the other custom
        // sections as they were.
        _uiState.value = s.copy(dayData = when (section) {
            "company" -> d.copy(company = list)
            "personal" -> d.copy(personal = list)
            "chat" -> d.copy(chat = list)
            else -> d.copy(customData = (d.customData ?: emptyMap()) + (section to list))
        })
    }

    /**
     * Runs [send] with the bearer token, then takes the day back from the server. A failed answer shows its error;
     * a network failure leaves the change in the cache (offline) for the next day sync.
     */
    private suspend fun sendItemChange(date: String, send: suspend (String) -> Response<ModifyItemResponse>?) {
        // Without a token nothing is sent and the day is not refreshed; the change stays only in
        // the cache.
        val token = tokenManager.getToken() ?: return
        try {
            val resp = send("Bearer $token")
            if (resp != null && !resp.isSuccessful) {
                // Pulls the value of "error" out of the error body text, e.g. {"error": "busy"}
                // gives "busy"; without a match the status code is shown.
                val msg = resp.errorBody()?.string()?.let { Regex("\"error\"\\s*:\\s*\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
                _uiState.value = _uiState.value.copy(toastMessage = msg ?: "保存失败(${resp.code()})")
            }
            // The day is fetched again after a refused reply too, so the optimistic change on
            // screen is replaced by what the server holds.
            refreshDayFromServer(date)
        } catch (e: Exception) {
            // Any exception, from send or from the refresh, marks offline and shows its message,
            // while the cached change waits for syncDay.
            _uiState.value = _uiState.value.copy(isOffline = true, toastMessage = e.message)
        }
    }

    private suspend fun refreshDayFromServer(date: String) {
        val token = tokenManager.getToken() ?: return
        // Without a token or a body this returns quietly; an exception goes to the caller.
        val data = ApiClient.api.getDayData(date, "Bearer $token").body() ?: return
        // The server's day becomes the new snapshot and item rows for any date, and the screen
        // only while that date is still selected.
        cache.saveDaySnapshot(date, data, "server")
        cache.saveDayItems(date, data)
        // The offline mark is cleared because a server answer just arrived.
        if (_uiState.value.selectedDate.toString() == date) _uiState.value = _uiState.value.copy(dayData = data, error = null, isOffline = false)
    }

    // endregion

    // region todos, schedules, reminders, pomodoro
    /** The "error" text of a failed reply's JSON body, or its HTTP status. */
    private fun errText(resp: retrofit2.Response<*>): String = try {
        // For a 2xx reply that is not ok, errorBody is null, the empty string does not parse and
        // the text becomes "HTTP 200". This reads the error body, so errorOf must not have read
        // the same response before.
        com.google.gson.JsonParser.parseString(resp.errorBody()?.string() ?: "").asJsonObject.get("error").asString
    } catch (_: Exception) { "HTTP ${resp.code()}" }

    fun loadTodos(date: LocalDate, force: Boolean = false) {
        viewModelScope.launch {
            // Without a token nothing is loaded and the flag is never set.
            val token = tokenManager.getToken() ?: return@launch
            // A load already running is not repeated unless force is set; the check and the flag
            // set happen without a suspension in between, so two calls cannot both pass.
            if (_uiState.value.isTodosLoading && !force) return@launch
            _uiState.value = _uiState.value.copy(isTodosLoading = true)
            try {
                val resp = ApiClient.api.getTodos(date.toString(), null, null, true, "Bearer $token")
                val body = resp.body()
                // A failed or empty reply keeps the list already shown.
                if (resp.isSuccessful && body != null) _uiState.value = _uiState.value.copy(todos = body.todos ?: emptyList())
            } catch (e: Exception) {
                showToast("待办加载失败: ${e.message}")
            } finally {
                // finally clears the flag on every path, so a failed load does not block the next
                // one.
                _uiState.value = _uiState.value.copy(isTodosLoading = false)
            }
        }
    }

    /** Runs one todo call; a reply without ok shows its error, and the list is reloaded either way. */
    private fun todoCall(failMsg: String, call: suspend (String) -> retrofit2.Response<TodoSaveResponse>) {
        viewModelScope.launch {
            // Without a token no call is made and the list is not reloaded.
            val token = tokenManager.getToken() ?: return@launch
            try {
                val resp = call("Bearer $token")
                val body = resp.body()
                // ok must be exactly true; the error text is the body's, else errText's.
                if (!resp.isSuccessful || body?.ok != true) showToast("$failMsg: ${body?.error ?: errText(resp)}")
            } catch (e: Exception) {
                showToast("$failMsg: ${e.message}")
            }
            // force is needed because loadTodos would skip the reload while an earlier load is
            // still running.
            loadTodos(_uiState.value.selectedDate, true)
        }
    }

    fun addTodo(date: String, section: String, title: String, priority: String, dueDate: String) =
        todoCall("添加待办失败") { ApiClient.api.addTodo(TodoSaveBody(date, section, title, priority, dueDate), it) }

    fun updateTodo(id: Int, fields: Map<String, String>) = todoCall("更新待办失败") {
        // Only date, section, title, priority, due_date and remark are read from fields; absent
        // keys go as null.
        ApiClient.api.updateTodo(
            id,
            TodoUpdateBody(
                date = fields["date"], section = fields["section"], title = fields["title"],
                priority = fields["priority"], due_date = fields["due_date"], remark = fields["remark"],
            ),
            it,
        )
    }

    fun deleteTodo(id: Int) = todoCall("删除待办失败") { ApiClient.api.deleteTodo(id, it) }

    fun loadSchedules(date: LocalDate) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            _uiState.value = _uiState.value.copy(isSchedulesLoading = true)
            try {
                val resp = ApiClient.api.getSchedules(date.toString(), null, "Bearer $token")
                val body = resp.body()
                // A failed reply keeps the shown schedules; a body without events empties them.
                if (resp.isSuccessful && body != null) _uiState.value = _uiState.value.copy(schedules = body.events ?: emptyList())
            } catch (e: Exception) {
                showToast("日程加载失败: ${e.message}")
            } finally {
                // finally clears the flag on every path.
                _uiState.value = _uiState.value.copy(isSchedulesLoading = false)
            }
        }
    }

    /** Runs one schedule call; on success [after] gets the reply (to arm or cancel the reminder), then the list reloads. */
    private fun scheduleCall(
        failMsg: String,
        call: suspend (String) -> retrofit2.Response<ScheduleSaveResponse>,
        after: (ScheduleSaveResponse) -> Unit,
    ) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            try {
                val resp = call("Bearer $token")
                val body = resp.body()
                // after runs only for a 2xx reply whose ok is exactly true, so a reminder is armed
                // or cancelled only for a change the server accepted.
                if (resp.isSuccessful && body?.ok == true) after(body)
                else showToast("$failMsg: ${body?.error ?: errText(resp)}")
            } catch (e: Exception) {
                showToast("$failMsg: ${e.message}")
            }
            // The list reloads after every attempt, for the selected date rather than the date of
            // the changed schedule.
            loadSchedules(_uiState.value.selectedDate)
        }
    }

    private fun armReminder(e: ScheduleEvent) {
        // A null reminderMin is passed as 0; the text is the start time and title trimmed, so
        // "09:00" with no title gives "09:00".
        ReminderScheduler.schedule(
            getApplication(), e.id, e.date, e.startTime, e.reminderMin ?: 0,
            "日程提醒", "${e.startTime ?: ""} ${e.title ?: ""}".trim(),
        )
    }

    fun addSchedule(
        date: String, section: String, title: String, startTime: String, endTime: String,
        location: String, reminderMin: Int, notes: String, endDate: String,
    ) = scheduleCall(
        "添加日程失败",
        { ApiClient.api.addSchedule(ScheduleSaveBody(date, endDate, section, title, startTime, endTime, location, reminderMin, notes), it) },
    ) { body ->
        val id = body.id ?: body.event?.id ?: 0
        // The server's event is preferred; otherwise one is built from the arguments, with the id
        // from body.id, then body.event?.id, else 0.
        armReminder(body.event ?: ScheduleEvent(id = id, date = date, title = title, startTime = startTime, reminderMin = reminderMin))
    }

    fun updateSchedule(id: Int, fields: Map<String, String>) = scheduleCall(
        "更新日程失败",
        {
            // A reminder_min that is not a number is sent as null.
            ApiClient.api.updateSchedule(
                id,
                ScheduleUpdateBody(
                    date = fields["date"], end_date = fields["end_date"], section = fields["section"],
                    title = fields["title"], start_time = fields["start_time"], end_time = fields["end_time"],
                    location = fields["location"], reminder_min = fields["reminder_min"]?.toIntOrNull(),
                    notes = fields["notes"], status = fields["status"],
                ),
                it,
            )
        },
    ) { body ->
        val old = _uiState.value.schedules.firstOrNull { it.id == id }
        // Without an event in the reply, the old schedule is copied with the changed date, start
        // time, reminder and title; a non-numeric reminder keeps the old one.
        val e = body.event ?: old?.copy(
            date = fields["date"] ?: old.date, startTime = fields["start_time"] ?: old.startTime,
            reminderMin = fields["reminder_min"]?.toIntOrNull() ?: old.reminderMin, title = fields["title"] ?: old.title,
        )
        // When the id is not in the list and the reply has no event, no reminder is armed.
        if (e != null) armReminder(e)
    }

    /**
     * Goes through updateSchedule, so the reminder is armed again from the reply.
     */
    fun setScheduleStatus(id: Int, status: String) = updateSchedule(id, mapOf("status" to status))

    /** Flips a schedule between done and open. */
    fun toggleSchedule(id: Int) {
        val done = _uiState.value.schedules.firstOrNull { it.id == id }?.status == "done"
        // "" reopens a done schedule; any other status, or an id not in the list, is set to
        // "done".
        setScheduleStatus(id, if (done) "" else "done")
    }

    fun deleteSchedule(id: Int) = scheduleCall("删除日程失败", { ApiClient.api.deleteSchedule(id, it) }) {
        // The reminder is cancelled only after the server confirmed the delete.
        ReminderScheduler.cancel(getApplication(), id)
    }

    /** Logs a finished focus session of [durationMin] minutes against the todo [todoId] (0 = none), named [focusName] or else the todo's title. */
    fun addPomodoro(todoId: Int, durationMin: Int, focusName: String = "") {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            val name = focusName.ifBlank { _uiState.value.todos.firstOrNull { it.id == todoId }?.title ?: "" }
            try {
                // The session is dated today whatever day is selected, while the count reloaded
                // afterwards is for the selected day.
                val resp = ApiClient.api.addPomodoro(PomodoroBody(todoId, LocalDate.now().toString(), durationMin, name), "Bearer $token")
                // ok must be exactly true; errText on a 2xx reply without ok gives "HTTP 200".
                if (resp.body()?.ok == true) showToast("🍅 已记录 $durationMin 分钟")
                else showToast("番茄记录失败: ${errText(resp)}")
            } catch (e: Exception) {
                showToast("番茄记录失败: ${e.message}")
            }
            // Reloaded whether the log worked or not.
            loadPomodoroToday(_uiState.value.selectedDate)
        }
    }

    fun loadPomodoroToday(date: LocalDate) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            _uiState.value = _uiState.value.copy(isPomodoroLoading = true)
            try {
                val body = ApiClient.api.getPomodoroStats(date.toString(), null, "Bearer $token").body()
                // Sessions without a date count too, since the request already named this day;
                // errors are ignored and keep the old count.
                if (body?.sessions != null) {
                    _uiState.value = _uiState.value.copy(
                        pomodoroToday = body.sessions.count { it.date == null || it.date == date.toString() }
                    )
                }
            } catch (_: Exception) {
            } finally {
                _uiState.value = _uiState.value.copy(isPomodoroLoading = false)
            }
        }
    }
    // endregion

    // region media records, AI quick record, pending review, reprocess
    /** Uploads a recorded voice file for the selected day; the recognized text opens the confirm card. */
    fun voiceRecord(path: String) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            val date = _uiState.value.selectedDate.toString()
            val f = File(path)
            showToast("☁️ 正在识别语音…")
            try {
                // The file goes as the part "file" typed audio/wav; it is read when the request is
                // written, so a missing file fails there and is reported as a recognition failure.
                val part = MultipartBody.Part.createFormData("file", f.name, f.asRequestBody("audio/wav".toMediaTypeOrNull()))
                val resp = requestVoiceRecord(date, part, token)
                val body = resp.body()
                // Success needs 2xx, a body and no error; the card's date is the server's, or the
                // selected day when that comes back blank.
                if (resp.isSuccessful && body != null && body.error == null) {
                    _uiState.value = _uiState.value.copy(
                        pendingMediaConfirm = PendingMediaConfirm(
                            kind = "voice", recognizedText = body.recognized_text, mediaPath = body.media_path,
                            parsedPreview = body.parsed_preview, date = body.date.ifBlank { date },
                        )
                    )
                } else showToast("❌ 语音识别失败: ${body?.error ?: errText(resp)}")
            } catch (e: Exception) {
                // Network and file errors end here with the same prefix as a refused request.
                showToast("❌ 语音识别失败: ${e.message}")
            }
        }
    }

    /**
     * Recognizes picked images for the selected day in [mode] (auto / multi / per_image_one /
     * one_merge): on the server, or on the device when the local engine is chosen; the text opens
     * the confirm card.
     */
    fun imageRecord(paths: List<String>, mode: String) {
        viewModelScope.launch {
            // Without a token nothing happens, not even the empty-selection toast.
            val token = tokenManager.getToken() ?: return@launch
            val date = _uiState.value.selectedDate.toString()
            // An empty selection stops before any request.
            if (paths.isEmpty()) { showToast("⚠️ 未选择图片"); return@launch }
            try {
                // The engine choice is read from the state, which loadRecognizeEngine or
                // setRecognizeEngineLocal must have set.
                if (_uiState.value.recognizeEngineLocal) {
                    showToast("📴 本地识别中…")
                    // Recognition runs on the Default dispatcher as CPU work, with the application
                    // as its context.
                    val text = withContext(Dispatchers.Default) { imageRecordLines(paths, getApplication()) }
                    if (text.isBlank()) { showToast("❌ 本地识别失败：未识别到文字"); return@launch }
                    // The preview is best effort: any failure leaves an empty preview and the card
                    // still opens with the text.
                    val preview = try {
                        requestMediaPreviewReparse("/media/nextgen_parse_$date", text, token).body()?.parsedItems
                    } catch (_: Exception) { null }
                    _uiState.value = _uiState.value.copy(
                        pendingMediaConfirm = PendingMediaConfirm(
                            kind = "image", recognizedText = text, parsedPreview = preview ?: emptyList(),
                            date = date, singleItem = mode == "one_merge",
                        )
                    )
                    return@launch
                }
                // The server path announces how many images are being sent.
                showToast("☁️ 正在识别 ${paths.size} 张图片…")
                val parts = paths.map { p ->
                    val f = File(p)
                    MultipartBody.Part.createFormData("files", f.name, f.asRequestBody("image/*".toMediaTypeOrNull()))
                }
                // imageRecordResp gets the day, the image parts, the mode part and the token
                // without the "Bearer " prefix.
                val resp = imageRecordResp(date, parts, mode.toRequestBody("text/plain".toMediaTypeOrNull()), token)
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.error == null) {
                    // taskId is the first returned task id and taskIds holds all of them;
                    // confirmMediaRecord later deletes the ones other than taskId.
                    _uiState.value = _uiState.value.copy(
                        pendingMediaConfirm = PendingMediaConfirm(
                            kind = "image", recognizedText = body.recognized_text, mediaPath = body.media_path,
                            mediaPaths = body.mediaPaths ?: emptyList(), parsedPreview = body.parsed_preview,
                            date = body.date.ifBlank { date }, singleItem = mode == "one_merge",
                            taskId = body.taskIds?.firstOrNull(), taskIds = body.taskIds.orEmpty(),
                        )
                    )
                    loadMediaTasks(null)
                } else showToast("❌ 图片识别失败: ${body?.error ?: errText(resp)}")
            } catch (e: Exception) {
                showToast("❌ 图片识别失败: ${e.message}")
            }
        }
    }

    /** Writes the confirmed (possibly edited) text into [date] and [section], starting at [startTime]. */
    fun confirmMediaRecord(text: String, date: String, section: String, startTime: String) {
        val pending = _uiState.value.pendingMediaConfirm ?: return
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            // The target date is the argument, else the card's date, else the selected day.
            val target = date.ifBlank { pending.date.ifBlank { _uiState.value.selectedDate.toString() } }
            try {
                // The parsed preview still matches only while the text is unchanged.
                val items = if (text == pending.recognizedText) pending.parsedPreview else null
                val resp = requestConfirmMediaRecord(target, text, pending, section, startTime, items, token)
                val body = resp.body()
                // Success needs at least one added item: two company and one personal give "已录入 3
                // 条", while a 2xx reply that adds nothing keeps the card open with "未识别到可录入的内容".
                val added = (body?.added_company?.size ?: 0) + (body?.added_personal?.size ?: 0)
                if (resp.isSuccessful && body != null && added > 0) {
                    _uiState.value = _uiState.value.copy(pendingMediaConfirm = null)
                    // The card is closed before the toast, so it does not stay after a success.
                    showToast("✅ 已录入 $added 条")
                    // Only the selected day is reloaded; a record written to another day shows
                    // when that day is opened.
                    if (target == _uiState.value.selectedDate.toString()) loadDayData(target, forceRefresh = true)
                    // The card held every task of its record; the server drops the one it names, the rest go here.
                    pending.taskIds.filter { it != pending.taskId }.forEach { runCatching { requestDeleteMediaTask(it, pending.date, token) } }
                    // The task list is reloaded for the selected day.
                    loadMediaTasks(null)
                } else showToast("❌ 保存失败: ${body?.error ?: if (!resp.isSuccessful) errText(resp) else "未识别到可录入的内容"}")
            } catch (e: Exception) {
                showToast("❌ 保存失败: ${e.message}")
            }
        }
    }

    /** The day view's confirm: title and content together are the text, written to the card's date. */
    fun confirmPendingMediaConfirm(section: String, title: String, content: String, time: String) {
        val pending = _uiState.value.pendingMediaConfirm ?: return
        // Blank parts are dropped before joining, so a blank title gives just the content without
        // a leading newline.
        confirmMediaRecord(listOf(title, content).filter { it.isNotBlank() }.joinToString("\n"), pending.date, section, time)
    }

    fun cancelMediaRecord() {
        // Closing only drops the card; nothing is sent.
        _uiState.value = _uiState.value.copy(pendingMediaConfirm = null)
    }

    fun cancelPendingMediaConfirm() = cancelMediaRecord()

    /** Parses edited text again on the server and shows the new preview. */
    fun reparseMediaPreview(newText: String) {
        val pending = _uiState.value.pendingMediaConfirm ?: return
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            try {
                // A card without a media path uses the day-based parse path that the local engine
                // also uses.
                val path = pending.mediaPath.ifBlank { "/media/nextgen_parse_${pending.date}" }
                val resp = requestMediaPreviewReparse(path, newText, token)
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.error == null) {
                    // The card is read again after the request; if it was closed meanwhile, ?.copy
                    // leaves it closed.
                    _uiState.value = _uiState.value.copy(
                        pendingMediaConfirm = _uiState.value.pendingMediaConfirm?.copy(recognizedText = newText, parsedPreview = body.parsedItems)
                    )
                } else showToast("❌ 重新解析失败: ${body?.error ?: errText(resp)}")
            } catch (e: Exception) {
                showToast("❌ 重新解析失败: ${e.message}")
            }
        }
    }

    fun loadMediaTasks(date: LocalDate?) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            _uiState.value = _uiState.value.copy(mediaTasksLoading = true)
            try {
                // A null date means the selected day; a reply without body keeps the old list.
                val body = mediaTasksRequest((date ?: _uiState.value.selectedDate).toString(), token).body()
                if (body != null) _uiState.value = _uiState.value.copy(mediaTasks = body.tasks)
            } catch (e: Exception) {
                showToast("队列加载失败: ${e.message}")
            } finally {
                // finally clears the flag on every path.
                _uiState.value = _uiState.value.copy(mediaTasksLoading = false)
            }
        }
    }

    fun deleteMediaTask(taskId: String, date: LocalDate) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            try {
                val resp = requestDeleteMediaTask(taskId, date.toString(), token)
                val body = resp.body()
                // Success needs 2xx and no error in the body.
                if (!resp.isSuccessful || body?.error != null) showToast("删除失败: ${body?.error ?: errText(resp)}") else showToast("已删除")
            } catch (e: Exception) {
                showToast("删除失败: ${e.message}")
            }
            // The list is reloaded in every case.
            loadMediaTasks(date)
        }
    }

    /** Opens a queued task in the confirm card; confirming it there writes it with its task id. */
    fun confirmMediaTask(taskId: String, date: LocalDate?) {
        // Only a task in the loaded list can be opened; an unknown id does nothing.
        val task = _uiState.value.mediaTasks.firstOrNull { it.id == taskId } ?: return
        // Images fall back to task.images when mediaPaths is null; the card's date is the given
        // one or else the selected day.
        _uiState.value = _uiState.value.copy(
            pendingMediaConfirm = PendingMediaConfirm(
                kind = "image", recognizedText = task.recognizedText, mediaPath = task.mediaPath,
                mediaPaths = task.mediaPaths ?: task.images ?: emptyList(), parsedPreview = task.parsedItems,
                date = (date ?: _uiState.value.selectedDate).toString(), taskId = taskId,
            )
        )
    }

    /**
     * The task is deleted under the selected day.
     */
    fun rejectMediaTask(taskId: String) = deleteMediaTask(taskId, _uiState.value.selectedDate)

    /** AI quick record: the server splits [text] into items of [section] on [date]. */
    fun aiRecord(text: String, useServerKey: Boolean, date: String, startTime: String, section: String) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            val day = _uiState.value.selectedDate.toString()
            _uiState.value = _uiState.value.copy(isAiRecording = true)
            try {
                val resp = requestAiRecord(day, text, date, section, startTime, token)
                val body = resp.body()
                // The count is the company and personal items the reply lists as added.
                if (resp.isSuccessful && body != null && body.error == null) {
                    val n = (body.added_company?.size ?: 0) + (body.added_personal?.size ?: 0)
                    showToast("✅ AI 已记录 $n 条")
                    // The written date is the server's, else the requested one, else the selected
                    // day; only when it is the selected day is that day reloaded.
                    val target = body.date ?: date.ifBlank { day }
                    if (target == day) loadDayData(day, forceRefresh = true)
                } else showToast("❌ AI 记录失败: ${body?.error ?: errText(resp)}")
            } catch (e: Exception) {
                showToast("❌ AI 记录失败: ${e.message}")
            } finally {
                // finally clears the flag on every path.
                _uiState.value = _uiState.value.copy(isAiRecording = false)
            }
        }
    }

    /** An AI draft is a queued recognition task: confirming it opens it in the confirm card. */
    fun confirmAiDraft(draftId: String) = confirmMediaTask(draftId, null)

    /** Text recognized on the device: shown in the confirm card with the server's parse of it. */
    fun stopAiRecordingWithText(text: String, taskId: String?) {
        // The recording flag is cleared first, also when nothing was recognized.
        _uiState.value = _uiState.value.copy(isAiRecording = false)
        if (text.isBlank()) { showToast("⚠️ 未识别到内容"); return }
        _uiState.value = _uiState.value.copy(
            pendingMediaConfirm = PendingMediaConfirm(kind = "voice", recognizedText = text, date = _uiState.value.selectedDate.toString(), taskId = taskId)
        )
        // The card opens with the text at once; the preview follows when reparseMediaPreview
        // answers.
        reparseMediaPreview(text)
    }

    /**
     * The same "wc_prefs" file as the display settings.
     */
    private val enginePrefs get() = getApplication<Application>().getSharedPreferences("wc_prefs", Context.MODE_PRIVATE)

    fun setRecognizeEngineLocal(local: Boolean) {
        // Saved before the state changes, so the choice survives a restart.
        enginePrefs.edit().putBoolean("recognize_engine_local", local).apply()
        _uiState.value = _uiState.value.copy(recognizeEngineLocal = local)
    }

    fun loadRecognizeEngine() {
        // Defaults to false, the server engine; init does not read this key, so until this runs
        // recognizeEngineLocal keeps the state's default.
        _uiState.value = _uiState.value.copy(recognizeEngineLocal = enginePrefs.getBoolean("recognize_engine_local", false))
    }

    fun loadPendingItems(date: LocalDate) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            _uiState.value = _uiState.value.copy(isPendingLoading = true)
            try {
                // Errors are ignored; the flag is cleared in finally.
                val body = ApiClient.api.getPendingItems(date.toString(), "Bearer $token").body()
                if (body != null) _uiState.value = _uiState.value.copy(pendingItems = body.items ?: emptyList())
            } catch (_: Exception) {
            } finally {
                _uiState.value = _uiState.value.copy(isPendingLoading = false)
            }
        }
    }

    fun loadPendingAll() {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            try {
                val body = ApiClient.api.getPendingAll("Bearer $token").body()
                // Only a reply with counts changes them; errors are ignored.
                if (body?.counts != null) _uiState.value = _uiState.value.copy(pendingAllCounts = body.counts)
            } catch (_: Exception) {}
        }
    }

    /**
     * A 2xx reply with a body counts as done and sets pendingConfirmed; either way both pending
     * lists reload, and the day reloads with forceRefresh when it is the selected one.
     */
    private fun afterPending(date: LocalDate, resp: retrofit2.Response<PendingConfirmResponse>, done: String) {
        val body = resp.body()
        if (resp.isSuccessful && body != null) {
            showToast(done)
            _uiState.value = _uiState.value.copy(pendingConfirmed = true)
        } else showToast("❌ 操作失败: ${errText(resp)}")
        loadPendingItems(date)
        loadPendingAll()
        if (date == _uiState.value.selectedDate) loadDayData(date.toString(), forceRefresh = true)
    }

    /** Each triple is (item, ticked, type): ticked items are saved into the day, the others dropped. */
    fun confirmPendingItems(date: LocalDate, sel: List<Triple<PendingItem, Boolean, String>>) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            try {
                // Every item is sent with its tick and the type chosen for it, ticked ones to be
                // saved and unticked ones dropped.
                val req = PendingConfirmRequest(date.toString(), sel.map { (item, on, type) -> PendingConfirmItem(item.id, on, type) })
                val resp = ApiClient.api.confirmPending(req, "Bearer $token")
                // The count is the server's confirmed number, else the ticked count: three triples
                // with two ticked and no number from the server give "已保存 2 条".
                afterPending(date, resp, "✅ 已保存 ${resp.body()?.confirmed ?: sel.count { it.second }} 条")
            } catch (e: Exception) {
                showToast("❌ 保存失败: ${e.message}")
            }
        }
    }

    fun discardPendingItems(date: LocalDate, ids: List<String>) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            try {
                // The ids go as a list next to the date in a plain map body.
                val resp = ApiClient.api.discardPending(mapOf("date" to date.toString(), "ids" to ids), "Bearer $token")
                afterPending(date, resp, "已丢弃 ${ids.size} 条")
            } catch (e: Exception) {
                showToast("❌ 丢弃失败: ${e.message}")
            }
        }
    }

    /**
     * A null type is sent as "".
     */
    fun confirmPendingItem(item: PendingItem, date: LocalDate) =
        confirmPendingItems(date, listOf(Triple(item, true, item.type ?: "")))

    /**
     * An item without id sends an empty id list.
     */
    fun dismissPendingItem(item: PendingItem, date: LocalDate) = discardPendingItems(date, listOfNotNull(item.id))

    /** Has the server recognize the whole day again, then reloads it. */
    fun pluginReprocess(date: LocalDate, onResult: (Boolean, String) -> Unit = IgnoreReprocessResult) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            val (ok, msg) = try {
                val resp = ApiClient.api.pluginReprocess(ReprocessRequest(date.toString()), "Bearer $token")
                val body = resp.body()
                // Success needs a body without error; the message defaults to the number of
                // regenerated items, 0 when missing.
                if (body != null && body.error == null) true to (body.message ?: "已重新识别 ${body.regenerated ?: 0} 条")
                else false to "重新识别失败: ${body?.error ?: errText(resp)}"
            } catch (e: Exception) {
                false to "重新识别失败: ${e.message}"
            }
            // The toast and the callback get the same result; only a success on the selected day
            // reloads that day and its pending items.
            showToast(if (ok) "✅ $msg" else "❌ $msg")
            onResult(ok, msg)
            if (ok && date == _uiState.value.selectedDate) {
                loadDayData(date.toString(), forceRefresh = true)
                loadPendingItems(date)
            }
        }
    }
    // endregion

    // region AI: chat, day digest, memory, profile, persona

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
        // Without a token the callback gets "❌ 未登录" at once, on the calling thread, and nothing is
        // launched.
        val token = tokenManager.getToken() ?: return onResult("❌ 未登录", false, 0)
        viewModelScope.launch {
            try {
                val localKey = aiCustomApiKey
                // The user's own key is used only with the server key off and a non-blank key;
                // otherwise the backend answers.
                if (!_uiState.value.useServerKey && localKey.isNotBlank()) {
                    // A context request without body gives an empty AiContextResponse, so the
                    // prompt then holds only the first line and the history.
                    val ctx = fetchAiContext(token).body() ?: AiContextResponse()
                    var memory = ctx.aiMemory.orEmpty()
                    // The system prompt has a fixed order: date line, persona, profile, memory,
                    // chat rules and history, each part only when it has content.
                    val system = buildString {
                        append("你是工作月历的 AI 助手。今天是 ${LocalDate.now()}，用户正在看 $date。\n")
                        ctx.aiPersona?.takeIf { it.isNotBlank() }?.let { append("回复风格：$it\n") }
                        ctx.aiUserProfile?.takeIf { it.isNotBlank() }?.let { append("用户画像：$it\n") }
                        if (memory.isNotEmpty()) append("关于用户的记忆：\n" + memory.joinToString("\n", transform = MemoryLineMapper) + "\n")
                        ctx.chatRules?.takeIf { it.isNotBlank() }?.let { append("对话规则：\n$it\n") }
                        if (history.isNotEmpty()) append("最近的对话：\n" + history.joinToString("\n", transform = HistoryLineMapper))
                    }
                    // Both model calls run on the IO dispatcher.
                    val reply = withContext(Dispatchers.IO) { localDeepSeekChat(localKey, system, message) }
                    // A failed extraction costs only the memory, not the reply.
                    val facts = try {
                        // The extraction uses the same key and sees only this message and its
                        // reply.
                        withContext(Dispatchers.IO) { extractChatMemory(localKey, message, reply) }
                    } catch (_: Exception) { emptyList() }
                    val now = System.currentTimeMillis()
                    // New facts are deduplicated among themselves and against texts already
                    // remembered, and all get one shared time; facts ["a", "a", "b"] with "b"
                    // already remembered add only "a".
                    val added = facts.distinct().filter { f -> memory.none { it.text == f } }.map { AiMemoryItem(it, now) }
                    if (added.isNotEmpty()) {
                        // Only a change is written back, sorted with AiMemoryTsComparator; the
                        // count passed on is the size after the additions.
                        memory = (memory + added).sortedWith(AiMemoryTsComparator<AiMemoryItem>())
                        putAiMemory(memory, token)
                    }
                    // The history sent in is not stored here; saveAiChatMessage does that.
                    onResult(reply, true, memory.size)
                } else {
                    val resp = ApiClient.aiApi.aiChat(AIChatRequest(message, date.toString(), history), "Bearer $token")
                    val body = resp.body()
                    // Success needs 2xx and a reply; a missing memory count gives 0.
                    if (resp.isSuccessful && body?.reply != null) onResult(body.reply, true, body.memoryCount ?: 0)
                    else onResult("❌ AI 回复失败: ${body?.error ?: "HTTP ${resp.code()}"}", false, 0)
                }
            } catch (e: Exception) {
                // Any exception becomes an error text with success false and a count of 0.
                onResult("❌ AI 回复失败: ${e.message}", false, 0)
            }
        }
    }

    /** Adds one message to the local chat history, drops expired ones and sends the message to the server. */
    suspend fun saveAiChatMessage(role: String, text: String) {
        // Without a username nothing is stored or sent.
        val user = tokenManager.getUsername() ?: return
        val msg = AIChatSyncMsg(role, text)
        // The local list is read fresh each time, so messages stored by other calls are kept.
        val list = readAiChatHistory(user)
        list.add(msg)
        list.removeAll(AiChatRetentionPredicate(msg.ts, this))
        list.sortWith(AiChatTsComparator())
        // Stored locally before the server is tried, so the message is kept even offline.
        cache.setAiChatHistoryJson(user, Gson().toJson(list))
        // Without a token the message stays only local.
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
                // A reply without body leaves the local list as it is.
                val server = ApiClient.api.aiChatSyncGet("Bearer $token").body()?.messages
                if (server != null) {
                    // Messages are matched by equality: local [A, B] and server [B, C] send A to
                    // the server and give [A, B, C].
                    val missing = list.filter { it !in server }
                    list.addAll(server.filter { it !in list })
                    // A failure of this post, like one of the fetch, is ignored; the merged list
                    // is still stored below.
                    if (missing.isNotEmpty()) ApiClient.api.aiChatSyncPost(AIChatSyncRequest(missing), "Bearer $token")
                }
            } catch (_: Exception) { }
        }
        // Expired messages are removed after the merge, so expired copies from the server are
        // dropped too.
        list.removeAll(AiChatRetentionFilter(System.currentTimeMillis(), this))
        list.sortWith(AiChatSyncMsgTsComparator())
        // The merged list overwrites the local copy.
        cache.setAiChatHistoryJson(user, Gson().toJson(list))
        return list
    }

    /**
     * A stored history that does not parse counts as empty, and the next save then overwrites it.
     */
    private suspend fun readAiChatHistory(user: String): MutableList<AIChatSyncMsg> =
        cache.getAiChatHistoryJson(user)
            ?.let { runCatching { Gson().fromJson<MutableList<AIChatSyncMsg>>(it, AiChatListTypeToken().type) }.getOrNull() }
            ?: mutableListOf()

    /** Loads the AI digest (summary and tomorrow's suggestions) of [date], by default the selected day. */
    fun loadDayDigest(date: LocalDate = _uiState.value.selectedDate) = fetchDayDigest(date.toString(), null)

    /** Has the digest of the day shown (or else the selected day) made anew. */
    fun refreshDayDigest() = fetchDayDigest(_uiState.value.digestDate ?: _uiState.value.selectedDate.toString(), "1")

    private fun fetchDayDigest(date: String, refresh: String?) {
        // Without a token nothing changes, not even the loading flag.
        val token = tokenManager.getToken() ?: return
        // The date is set before the request so the answer can be matched later; the digest shown
        // stays only when it already belongs to this date.
        val s = _uiState.value
        // Another day's digest is not shown while this one loads.
        _uiState.value = s.copy(isDigestLoading = true, digestDate = date, digestError = null,
            dayDigest = s.dayDigest.takeIf { s.digestDate == date })
        viewModelScope.launch {
            val (digest, error) = try {
                // refresh is passed through: null asks for the stored digest.
                val resp = ApiClient.aiApi.getDayDigest(date, refresh, "Bearer $token")
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.error == null) body to null
                else null to (body?.error ?: "HTTP ${resp.code()}")
            } catch (e: Exception) {
                null to (e.message ?: "网络错误")
            }
            // An answer for a day no longer asked for is dropped.
            if (_uiState.value.digestDate != date) return@launch
            // A failure keeps the digest shown and sets digestError.
            _uiState.value = _uiState.value.copy(isDigestLoading = false, digestError = error,
                dayDigest = digest ?: _uiState.value.dayDigest)
        }
    }

    /** Loads what the AI remembers about the user; [cb] gets null when it can't be loaded. */
    fun loadAiMemory(cb: (List<AiMemoryItem>?) -> Unit) {
        // Without a token cb(null) runs at once.
        val token = tokenManager.getToken() ?: return cb(null)
        viewModelScope.launch {
            val resp = try { fetchAiMemory(token) } catch (_: Exception) { null }
            // A 2xx reply gives its list, empty when missing; any failure gives null, so the
            // caller can tell "nothing remembered" from "not loaded".
            cb(if (resp?.isSuccessful == true) resp.body()?.aiMemory.orEmpty() else null)
        }
    }

    /** Replaces the AI memory with [items] (an empty list clears it). */
    fun saveAiMemory(items: List<AiMemoryItem>, onDone: (Boolean) -> Unit = AiMemorySavedCallback) {
        val token = tokenManager.getToken() ?: return onDone(false)
        viewModelScope.launch {
            // A thrown error counts as false.
            onDone(try { putAiMemory(items, token).isSuccessful } catch (_: Exception) { false })
        }
    }

    /** Loads the AI user profile; [cb] gets "" when there is none or it can't be loaded. */
    fun loadAiProfile(cb: (String) -> Unit) {
        val token = tokenManager.getToken() ?: return cb("")
        viewModelScope.launch {
            // A missing profile and a failed call both give "".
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
            // The local copy is written only after the server accepted it, under
            // "nextgen_ai_profile" in the same file as aiCustomApiKey.
            if (ok) aiPrefs.edit().putString("nextgen_ai_profile", text).apply()
            onDone(ok)
        }
    }

    /** Loads the AI persona into [aiPersona]; [cb] gets it ("" when it can't be loaded). */
    fun loadAiPersona(cb: (String) -> Unit = {}) {
        // Without a token cb gets the persona already in memory; with one, a failed load keeps
        // aiPersona but passes "".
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
            // The in-memory persona follows only a save the server accepted.
            if (ok) aiPersona = text
            onDone(ok)
        }
    }
    // endregion

    // region search, space, stats, QR login
    /** A search hit: the day view highlights item [id] of [section] on [date]. */
    fun setSearchTarget(date: String, section: String, id: Int) {
        // The id is kept as highlightIndex, where -1 means no highlight.
        _uiState.value = _uiState.value.copy(highlightDate = date, highlightSection = section, highlightIndex = id)
    }

    fun clearSearchHighlight() {
        _uiState.value = _uiState.value.copy(highlightDate = null, highlightSection = null, highlightIndex = -1)
    }

    fun clearHighlight() = clearSearchHighlight()

    /** Custom sections and built-in section nicknames, as the day view and the space screen show them. */
    fun loadCustomSections() {
        viewModelScope.launch {
            try {
                // Sections and nicknames are fetched one after the other; a missing body keeps
                // that part's old value.
                val sections = ApiClient.api.getCustomSections()
                val nicknames = ApiClient.api.getSectionNicknames()
                _uiState.value = _uiState.value.copy(
                    customSections = sections.body() ?: _uiState.value.customSections,
                    sectionNicknames = nicknames.body() ?: _uiState.value.sectionNicknames,
                )
            } catch (e: Exception) {
                // An exception in either call keeps both old values and is only logged.
                android.util.Log.e("WorkCalDebug", "loadCustomSections 异常: ${e.message ?: "未知"}", e)
            }
        }
    }

    fun deleteCustomSection(key: String, onDone: (() -> Unit)? = null) {
        // The delete runs in deleteCustomSectionRequest, which gets this view model and onDone.
        viewModelScope.launch { deleteCustomSectionRequest(key, this@CalendarViewModel, onDone) }
    }

    /** Heatmap of one month: the month's days with their items. */
    fun loadHeatmap(year: Int, month: Int) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            _uiState.value = _uiState.value.copy(heatmapLoading = true)
            try {
                val resp = ApiClient.api.getMonthData(year, month, "Bearer $token")
                // A reply without body shows an empty heatmap, and the loading flag is cleared
                // either way.
                _uiState.value = _uiState.value.copy(heatmapData = resp.body() ?: emptyMap(), heatmapLoading = false)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(heatmapLoading = false, error = e.message)
            }
        }
    }

    fun loadCategories(start: String?, end: String?) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            _uiState.value = _uiState.value.copy(categoriesLoading = true)
            try {
                val resp = ApiClient.api.getCategories(start, end, "Bearer $token")
                // Missing categories show as an empty list.
                _uiState.value = _uiState.value.copy(categories = resp.body()?.categories ?: emptyList(), categoriesLoading = false)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(categoriesLoading = false, error = e.message)
            }
        }
    }

    fun loadCategoryItems(category: String, start: String?, end: String?) {
        viewModelScope.launch {
            val token = tokenManager.getToken() ?: return@launch
            // The old items are cleared first, so another category's items are not shown while
            // this one loads.
            _uiState.value = _uiState.value.copy(categoryItemsLoading = true, categoryItems = emptyList())
            try {
                val resp = ApiClient.api.getCategoryItems(category, start, end, "Bearer $token")
                _uiState.value = _uiState.value.copy(categoryItems = resp.body()?.items ?: emptyList(), categoryItemsLoading = false)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(categoryItemsLoading = false, error = e.message)
            }
        }
    }

    /** Confirms a scanned web/desktop login ticket; the outcome is shown as a toast and passed to [onResult]. */
    fun qrloginConfirm(ticket: String, onResult: (Boolean, String) -> Unit = QrloginConfirmCallback) {
        viewModelScope.launch {
            val token = tokenManager.getToken()
            val (ok, msg) = try {
                val resp = ApiClient.api.qrloginConfirm(com.nordavik.app.data.model.QrLoginConfirmRequest(ticket), "Bearer $token")
                val body = resp.body()
                // Success needs 2xx and status "ok"; the message defaults to "已确认登录".
                if (resp.isSuccessful && body?.status == "ok") true to (body.message ?: "已确认登录")
                else false to "确认登录失败：" + (body?.error ?: "HTTP ${resp.code()}")
            } catch (e: Exception) {
                false to "确认登录失败：${e.message ?: "网络错误"}"
            }
            // Every outcome is toasted and passed to onResult with the same text.
            showToast(msg)
            onResult(ok, msg)
        }
    }
    // endregion
}
