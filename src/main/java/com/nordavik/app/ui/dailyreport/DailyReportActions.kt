/*
 * Runs the network actions behind the daily report screen. Each function takes the screen's
 * MutableState holders, calls ApiClient.api, and writes results, error text and busy flags back
 * into those holders, which makes the composable redraw. The loaders and savers start their own
 * coroutine in the given scope; doAction is a suspend function that the caller must launch.
 * doAction works as a two-step cycle driven by the preview holder: a preview call fills the holder
 * and checks its dates, and the next call fills those checked dates and clears it. The schedule
 * helpers turn the auto-fill choices into one text field and back.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportDoc
import com.nordavik.app.data.api.DailyReportDocRequest
import com.nordavik.app.data.api.DailyReportFillRequest
import com.nordavik.app.data.api.DailyReportFillResponse
import com.nordavik.app.data.api.DailyReportPreviewRequest
import com.nordavik.app.data.api.DailyReportPreviewResponse
import com.nordavik.app.data.api.DailyReportRuleTextRequest
import com.nordavik.app.data.api.DailyReportSaveRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.LocalDate

internal fun toast(context: Context, msg: String) = showToast(context, msg)

/**
 * Both toast functions would compile to the same static toast(Context, String) signature in this
 * file's class, so the extension needs its own JVM name.
 */
@JvmName("toastOn")
internal fun Context.toast(msg: String) = toast(this, msg)

/** 重新加载日报文档列表与 Token 状态；2xx 且 ok == true 才算成功。 */
internal fun load(
    scope: CoroutineScope,
    loadingDelegate: MutableState<Boolean>,
    loadErrorDelegate: MutableState<String?>,
    docsDelegate: MutableState<List<DailyReportDoc>>,
    kdocsTokenMaskedDelegate: MutableState<String?>,
    hasKdocsTokenDelegate: MutableState<Boolean>,
    hasTdocsTokenDelegate: MutableState<Boolean>,
) {
    // Three fields decide success: the status, the parsed body and the ok flag. On failure, the
    // server's error text is shown first. A 2xx response without ok shows a generic message, and a
    // non-2xx response shows the status, e.g. "HTTP 500". Missing docs or token flags fall back to
    // an empty list and false.
    scope.launch {
        // The previous error is cleared before the request so that a retry does not keep showing
        // it.
        loadingDelegate.value = true; loadErrorDelegate.value = null
        try {
            val resp = ApiClient.api.getDailyReportDocs()
            val body = resp.body()
            if (resp.isSuccessful && body != null && body.ok == true) {
                docsDelegate.value = body.docs ?: emptyList()
                kdocsTokenMaskedDelegate.value = body.kdocsTokenMasked
                hasKdocsTokenDelegate.value = body.hasKdocsToken ?: false
                hasTdocsTokenDelegate.value = body.hasTdocsToken ?: false
            } else {
                loadErrorDelegate.value = body?.error ?: if (resp.isSuccessful) "加载失败" else "HTTP ${resp.code()}"
            }
        } catch (e: Exception) {
            loadErrorDelegate.value = e.message ?: "网络错误"
        }
        // This line runs after the success path and after any caught exception, so the spinner is
        // cleared in either case.
        loadingDelegate.value = false
    }
}

/** "all" 采集公司 + 个人，其余只采集所选分区。 */
private fun sectionsOf(scope: String): List<String> =
    if (scope == "all") listOf("company", "personal") else listOf(scope)

/**
 * 预览 / 填写日报：还没有预览（或 forceAi）时先预览并默认全选；已有预览时把所选日期填入文档，完成后清空预览。
 */
internal suspend fun doAction(
    account: String,
    docId: String,
    loading: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    message: MutableState<String>,
    fillResult: MutableState<DailyReportFillResponse?>,
    ruleText: MutableState<String>,
    previewSelected: MutableState<Set<String>>,
    dateRange: MutableState<String>,
    customDates: MutableState<Set<String>>,
    fillScope: MutableState<String>,
    year: MutableState<Int>,
    month: MutableState<Int>,
    name: MutableState<String>,
    overwrite: MutableState<Boolean>,
    docUrl: MutableState<String>,
    docToken: MutableState<String>,
    context: Context,
    preview: MutableState<DailyReportPreviewResponse?>,
    forceAi: Boolean,
) {
    // The status line is reset and the busy flag set before any request; the finally block clears
    // busy on every exit path.
    loading.value = true
    isError.value = false
    message.value = ""
    val today = LocalDate.now()
    // With range "today", the current month overrides the month picked on screen, so y and m
    // always contain the dates being sent.
    val y = if (dateRange.value == "today") today.year else year.value
    val m = if (dateRange.value == "today") today.monthValue else month.value
    // Only "today" and "custom" produce an explicit date list; any other range sends null. Custom
    // ISO date strings sort as text in date order. This list is used only by the preview step,
    // because the fill step sends the checked preview dates instead.
    val dates = when (dateRange.value) {
        "today" -> listOf(today.toString())
        "custom" -> customDates.value.sorted()
        else -> null
    }
    // Blank inputs become null instead of empty strings.
    val url = docUrl.value.trim().ifBlank { null }
    val token = docToken.value.trim().ifBlank { null }
    val rule = ruleText.value.trim().ifBlank { null }
    try {
        val api = ApiClient.api
        val current = preview.value
        // forceAi skips the existing preview and always runs the preview request again. It sends
        // forceAi as true only in that case, and as null otherwise.
        if (current == null || forceAi) {
            val resp = api.previewDailyReport(
                DailyReportPreviewRequest(
                    year = y, month = m, name = name.value.trim(), url = url, account = account, token = token,
                    sections = sectionsOf(fillScope.value), dates = dates, docId = docId.ifBlank { null },
                    dailyReportRuleText = rule, forceAi = if (forceAi) true else null,
                )
            )
            val body = resp.body()
            if (resp.isSuccessful && body?.ok == true) {
                preview.value = body
                fillResult.value = null
                // Every returned day that has a date starts checked, so the next call fills all
                // previewed days unless the user unchecks some.
                previewSelected.value = body.preview.orEmpty().mapNotNull { it.date }.toSet()
                message.value = "预览 ${body.preview_days ?: 0} 天（${body.sheet ?: ""}）"
            } else {
                isError.value = true
                message.value = "❌ 预览失败：" + (body?.error ?: "HTTP ${resp.code()}")
            }
        } else {
            // The fill step rebuilds y, m, name and the other fields from current state, not from
            // the preview. Only the dates come from the preview selection.
            val resp = api.fillDailyReport(
                DailyReportFillRequest(
                    year = y, month = m, name = name.value.trim(), overwrite = overwrite.value, url = url,
                    account = account, token = token, sections = sectionsOf(fillScope.value),
                    dates = previewSelected.value.sorted(), docId = docId.ifBlank { null }, dailyReportRuleText = rule,
                )
            )
            val body = resp.body()
            if (resp.isSuccessful && body?.ok == true) {
                fillResult.value = body
                // Clearing the preview sends the next call back to the preview step.
                preview.value = null
                previewSelected.value = emptySet()
                // filled is the server's count and skipped is the size of the returned list. For
                // example, filled 3 with two skipped entries reads as 3 filled and 2 skipped.
                message.value = "✅ 已填写 ${body.filled ?: 0} 天，跳过 ${body.skipped.orEmpty().size} 天"
                toast(context, message.value)
            } else {
                isError.value = true
                message.value = "❌ 填写失败：" + (body?.error ?: "HTTP ${resp.code()}")
            }
        }
    } catch (e: Exception) {
        // Network and parsing failures end up here; the message falls back to a generic network
        // error when the exception has no text.
        isError.value = true
        message.value = "❌ " + (e.message ?: "网络错误")
    } finally {
        loading.value = false
    }
}

/** 识别文档结构：服务端读出表格结构并返回规则文本；文本框失败时也被覆盖（空文本）。 */
internal fun identifyRule(
    scope: CoroutineScope,
    docId: String,
    identifyingRule: MutableState<Boolean>,
    year: MutableState<Int>,
    month: MutableState<Int>,
    name: MutableState<String>,
    docUrl: MutableState<String>,
    docToken: MutableState<String>,
    ruleText: MutableState<String>,
    message: MutableState<String>,
    isError: MutableState<Boolean>,
) {
    // The busy flag and message reset happen before the launch, so the progress state shows on the
    // same frame as the tap.
    identifyingRule.value = true
    message.value = ""
    isError.value = false
    scope.launch {
        try {
            val resp = ApiClient.api.getRuleText(
                DailyReportRuleTextRequest(
                    year = year.value, month = month.value, name = name.value.trim(),
                    url = docUrl.value.trim().ifBlank { null }, token = docToken.value.trim().ifBlank { null },
                    docId = docId.ifBlank { null },
                )
            )
            val body = resp.body()
            // This runs before the ok check, so an error body that still carries ruleText writes
            // that text into the field.
            ruleText.value = body?.ruleText ?: ""
            if (resp.isSuccessful && body?.ok == true) {
                // sheet and contentStart are shown as returned; a missing value prints nothing
                // after its label.
                message.value = "✅ 已识别文档结构：${body.sheet ?: ""}，内容起始 ${body.contentStart ?: ""}"
                isError.value = false
            } else {
                message.value = body?.error ?: "识别文档结构失败"
                isError.value = true
            }
        } catch (e: Exception) {
            ruleText.value = ""
            message.value = e.message ?: "识别文档结构失败"
            isError.value = true
        } finally {
            identifyingRule.value = false
        }
    }
}

/** 保存填写规则到文档（去掉首尾空白；空文本即恢复 AI 识别）。 */
internal fun saveRule(
    scope: CoroutineScope,
    docId: String,
    savingRule: MutableState<Boolean>,
    ruleText: MutableState<String>,
    context: Context,
) {
    // With no docId there is no document to update. A save already running blocks a second tap
    // from sending a duplicate request.
    if (docId.isEmpty() || savingRule.value) return
    savingRule.value = true
    scope.launch {
        try {
            // The request sets only the rule text.
            val resp = ApiClient.api.updateDailyReportDoc(docId, DailyReportDocRequest(ruleText = ruleText.value.trim()))
            toast(context, if (resp.isSuccessful && resp.body()?.ok == true) "规则已保存" else "❌ 保存失败：" + (resp.body()?.error ?: "HTTP ${resp.code()}"))
        } catch (e: Exception) {
            toast(context, "❌ 保存失败：${e.message}")
        } finally {
            savingRule.value = false
        }
    }
}

/** "weekly:1,3,5" / "monthly:1,15" / "daily"，读回时由 [parseAutoFillSchedule] 拆开。 */
internal fun autoFillScheduleText(schedule: String, weekdays: Set<Int>, monthdays: Set<Int>): String = when (schedule) {
    "weekly" -> "weekly:" + weekdays.sorted().joinToString(",")
    "monthly" -> "monthly:" + monthdays.sorted().joinToString(",")
    else -> schedule
}

/**
 * Reverses autoFillScheduleText. "weekly:1,3,5" gives kind weekly, weekdays {1,3,5} and empty
 * monthdays. "daily" has no colon, so substringAfter returns the empty default, the split yields
 * one blank piece, and both sets end up empty. Null text or a blank kind such as ":5" falls back
 * to daily. Non-numeric pieces are dropped, and days are kept only in the set that belongs to the
 * kind.
 */
internal fun parseAutoFillSchedule(text: String?): Triple<String, Set<Int>, Set<Int>> {
    val kind = text?.substringBefore(':')?.ifBlank { null } ?: "daily"
    val days = text?.substringAfter(':', "")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.toSet().orEmpty()
    return Triple(kind, if (kind == "weekly") days else emptySet(), if (kind == "monthly") days else emptySet())
}

/**
 * Sends the whole auto-fill configuration in one request. sectionsOf expands the scope chip ("all"
 * becomes company and personal), and the schedule is flattened to text. Unlike saveRule, this
 * function does not return early while a save is running, and it reports the outcome only by
 * toast.
 */
internal fun saveAutoFill(
    scope: CoroutineScope,
    autoFillEnabled: MutableState<Boolean>,
    autoFillSchedule: MutableState<String>,
    autoFillWeekdays: MutableState<Set<Int>>,
    autoFillMonthdays: MutableState<Set<Int>>,
    context: Context,
    savingAutoFill: MutableState<Boolean>,
    autoFillTime: MutableState<String>,
    autoFillScope: MutableState<String>,
) {
    savingAutoFill.value = true
    scope.launch {
        try {
            val resp = ApiClient.api.setMyDailyReportConfig(
                DailyReportSaveRequest(
                    autoFillEnabled = autoFillEnabled.value,
                    autoFillTime = autoFillTime.value,
                    autoFillSections = sectionsOf(autoFillScope.value),
                    autoFillSchedule = autoFillScheduleText(autoFillSchedule.value, autoFillWeekdays.value, autoFillMonthdays.value),
                )
            )
            toast(context, if (resp.isSuccessful && resp.body()?.ok == true) "✅ 定时自动填报设置已保存" else "❌ 保存失败：" + (resp.body()?.error ?: "HTTP ${resp.code()}"))
        } catch (e: Exception) {
            toast(context, "❌ 保存失败：${e.message}")
        } finally {
            savingAutoFill.value = false
        }
    }
}

/**
 * The history panel opens at once, before the request finishes, so its spinner has a place to
 * show. Missing fields in each entry become empty text or 0. On failure the previous list stays as
 * it is, and only a toast reports the error.
 */
internal fun loadAutoFillHistory(
    scope: CoroutineScope,
    showAutoFillHistory: MutableState<Boolean>,
    historyLoading: MutableState<Boolean>,
    autoFillHistory: MutableState<List<AutoFillHistoryItem>>,
    context: Context,
) {
    showAutoFillHistory.value = true
    historyLoading.value = true
    scope.launch {
        try {
            val resp = ApiClient.api.getAutoFillHistory()
            val body = resp.body()
            if (resp.isSuccessful && body?.ok == true) {
                autoFillHistory.value = body.history.orEmpty().map {
                    AutoFillHistoryItem(it.time ?: "", it.status ?: "", it.cells_written ?: 0, it.msg ?: "")
                }
            } else {
                toast(context, "❌ 加载失败：" + (body?.error ?: "HTTP ${resp.code()}"))
            }
        } catch (e: Exception) {
            toast(context, "❌ 加载失败：${e.message}")
        } finally {
            historyLoading.value = false
        }
    }
}

// State accessors the extracted action classes use.
internal fun getAutoFillTime(s: MutableState<String>) = s.value
/**
 * Each setter only assigns the holder, so writing through it triggers recomposition exactly like a
 * direct assignment.
 */
internal fun setAutoFillTime(s: MutableState<String>, v: String) { s.value = v }
internal fun setShowTimePicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowTokenDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setDeleteTarget(s: MutableState<DailyReportDoc?>, v: DailyReportDoc?) { s.value = v }
internal fun setEditDoc(s: MutableState<DailyReportDoc?>, v: DailyReportDoc?) { s.value = v }
internal fun setEditName(s: MutableState<String>, v: String) { s.value = v }
internal fun setTokenType(s: MutableState<String>, v: String) { s.value = v }
internal fun setTokenInput(s: MutableState<String>, v: String) { s.value = v }
internal fun getAutoFillWeekdays(s: MutableState<Set<Int>>) = s.value
internal fun setAutoFillWeekdays(s: MutableState<Set<Int>>, v: Set<Int>) { s.value = v }
internal fun getAutoFillMonthdays(s: MutableState<Set<Int>>) = s.value
internal fun setAutoFillMonthdays(s: MutableState<Set<Int>>, v: Set<Int>) { s.value = v }
internal fun setAutoFillSchedule(s: MutableState<String>, v: String) { s.value = v }
internal fun getSavingRule(s: MutableState<Boolean>) = s.value
internal fun setRuleText(s: MutableState<String>, v: String) { s.value = v }
