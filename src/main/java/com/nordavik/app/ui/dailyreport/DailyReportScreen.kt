/*
 * Builds the daily report screen as one composable. It owns every piece of state in remembered
 * MutableState holders and hands those holders to the card composables, the action launchers and
 * the functions in DailyReportActions, which read and write them directly. On entry, and whenever
 * docId changes, it loads the account's auto-fill config. For a blank docId it also takes the
 * document fields from that config; for a given docId it takes them from the matching entry in the
 * document list. The report card runs the preview-then-fill cycle, and changing the range, scope,
 * custom dates or month discards the current preview. The date and time pickers are dialogs shown
 * from flags outside the Scaffold.
 */
package com.nordavik.app.ui.dailyreport

import android.app.TimePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportFillResponse
import com.nordavik.app.data.api.DailyReportPreviewResponse
import java.time.LocalDate
import java.time.YearMonth

/**
 * 日报填写：文档链接与 Token、填写规则、填报选项（预览 → 勾选日期 → 填写），以及定时自动填报。
 * [docId] 为空时使用账户自己的日报配置（/api/auth/me/daily-report）。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DailyReportScreen(onBack: () -> Unit, savedUserId: String?, docId: String = "") {
    // Coroutines launched in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // With no saved user, the account is empty text; it also seeds the name used in the sheet.
    val account = savedUserId ?: ""
    // This creates a holder but does not remember it, so every use below is wrapped in remember to
    // survive recomposition.
    fun <T> state(v: T): MutableState<T> = mutableStateOf(v)
    // Fixed at first composition. Only the initial year and month come from it; doAction reads the
    // live date itself.
    val today = remember { LocalDate.now() }

    val docTitle = remember { state("") }
    val docUrl = remember { state("") }
    val docToken = remember { state("") }
    val hasToken = remember { state(false) }
    val docTokenMasked = remember { state("") }
    val savingUrl = remember { state(false) }
    val ruleText = remember { state("") }
    // Set after loading to whether any rule text was found, then handed to the rule card.
    val ruleLoaded = remember { state(false) }
    val savingRule = remember { state(false) }
    val identifyingRule = remember { state(false) }
    val message = remember { state("") }
    val isError = remember { state(false) }

    val year = remember { state(today.year) }
    val month = remember { state(today.monthValue) }
    val name = remember { state(account) }
    val overwrite = remember { state(false) }
    val fillScope = remember { state("company") }
    // "today" is the default range, which makes doAction use the current month regardless of the
    // month selector.
    val dateRange = remember { state("today") }
    val customDates = remember { state(emptySet<String>()) }
    val showDatePicker = remember { state(false) }
    val loading = remember { state(false) }
    // Null means no preview yet; the main button is enabled on that basis and on the checked dates
    // below.
    val preview = remember { state<DailyReportPreviewResponse?>(null) }
    val previewSelected = remember { state(emptySet<String>()) }
    val fillResult = remember { state<DailyReportFillResponse?>(null) }

    val autoFillEnabled = remember { state(false) }
    val autoFillSchedule = remember { state("daily") }
    val autoFillWeekdays = remember { state(emptySet<Int>()) }
    val autoFillMonthdays = remember { state(emptySet<Int>()) }
    // Default time, replaced by the saved value when the config provides one.
    val autoFillTime = remember { state("18:00") }
    val autoFillScope = remember { state("company") }
    val savingAutoFill = remember { state(false) }
    val showTimePicker = remember { state(false) }
    val showAutoFillHistory = remember { state(false) }
    val historyLoading = remember { state(false) }
    val autoFillHistory = remember { state(emptyList<AutoFillHistoryItem>()) }

    // The config call and the document lookup share one catch, so an exception in the config call
    // also skips the lookup. A config that is not ok only leaves the auto-fill defaults in place;
    // the lookup still runs.
    LaunchedEffect(docId) {
        try {
            val cfg = ApiClient.api.getMyDailyReportConfig().body()
            if (cfg?.ok == true) {
                autoFillEnabled.value = cfg.autoFillEnabled ?: false
                autoFillTime.value = cfg.autoFillTime ?: autoFillTime.value
                val sections = cfg.autoFillSections.orEmpty()
                // Maps the saved section list back to a scope chip, as sectionsOf in reverse: two
                // or more sections become "all", one becomes that section, and none becomes
                // "company". For example, [company, personal] gives all.
                autoFillScope.value = if (sections.size > 1) "all" else sections.firstOrNull() ?: "company"
                val (kind, weekdays, monthdays) = parseAutoFillSchedule(cfg.autoFillSchedule)
                autoFillSchedule.value = kind
                autoFillWeekdays.value = weekdays
                autoFillMonthdays.value = monthdays
                // The document fields come from the account config only when there is no docId;
                // otherwise the block below fills them.
                if (docId.isBlank()) {
                    docTitle.value = cfg.title ?: ""
                    docUrl.value = cfg.dailyReportUrl ?: ""
                    hasToken.value = cfg.hasToken ?: false
                    docTokenMasked.value = cfg.tokenMasked ?: ""
                    ruleText.value = cfg.dailyReportRuleText ?: ""
                }
            }
            if (docId.isNotBlank()) {
                val docs = ApiClient.api.getDailyReportDocs().body()
                // If the docId is not in the list, the document fields keep their earlier values,
                // which start empty.
                val doc = docs?.docs?.firstOrNull { it.docId == docId }
                if (doc != null) {
                    docTitle.value = doc.name
                    docUrl.value = doc.url
                    ruleText.value = doc.ruleText ?: ""
                    // The token flag and mask are chosen by document type: "tencent" uses the
                    // tdocs fields, and any other type uses the kdocs fields.
                    val tencent = doc.type == "tencent"
                    hasToken.value = (if (tencent) docs.hasTdocsToken else docs.hasKdocsToken) ?: false
                    docTokenMasked.value = (if (tencent) docs.tdocsTokenMasked else docs.kdocsTokenMasked) ?: ""
                }
            }
            // Computed after both sources, so it reflects whichever one supplied the rule text.
            ruleLoaded.value = ruleText.value.isNotBlank()
        } catch (e: Exception) {
            isError.value = true
            message.value = "❌ 加载失败：${e.message}"
        }
    }
    // 换了范围/分区后旧预览不再对应，需重新预览。
    LaunchedEffect(dateRange.value, fillScope.value, customDates.value, year.value, month.value) {
        // This also runs once on first composition, when both values are already empty. Name,
        // overwrite and the document fields are not keys, so editing them keeps the preview.
        preview.value = null
        previewSelected.value = emptySet()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("📝 日报填写") },
                navigationIcon = { DailyReportBackButton(onBack) },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Card(Modifier.fillMaxWidth()) {
                // The result is invoked with this, which inside Card content is its ColumnScope
                // receiver.
                DailyReportCardContent(
                    docTitle, docUrl, docToken, hasToken, docTokenMasked, savingUrl, scope, docId, ruleText, context, message,
                )(this)
            }
            Card(Modifier.fillMaxWidth()) {
                RuleSettingsContent(
                    ruleText, savingRule, scope, docId, context, identifyingRule, year, month, name,
                    docUrl, docToken, message, isError, ruleLoaded,
                )
            }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text("👤 填报人与月份", fontWeight = FontWeight.Bold)
                    OutlinedTextField(
                        value = name.value, onValueChange = { name.value = it },
                        modifier = Modifier.fillMaxWidth(), label = { Text("表格中的姓名") }, singleLine = true,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // YearMonth handles the year boundary: one step back from month 1 gives
                        // month 12 of the previous year, and one step forward from 12 gives month
                        // 1 of the next. Writing year and month re-keys the effect above, which
                        // drops any preview.
                        TextButton(onClick = {
                            val ym = YearMonth.of(year.value, month.value).minusMonths(1)
                            year.value = ym.year; month.value = ym.monthValue
                        }) { Text("‹") }
                        Text("${year.value}年${month.value}月")
                        TextButton(onClick = {
                            val ym = YearMonth.of(year.value, month.value).plusMonths(1)
                            year.value = ym.year; month.value = ym.monthValue
                        }) { Text("›") }
                        Spacer(Modifier.weight(1f))
                        Text("覆盖已填", style = MaterialTheme.typography.bodySmall)
                        // Only the fill request carries this flag; the preview request does not
                        // send it.
                        Switch(checked = overwrite.value, onCheckedChange = { overwrite.value = it })
                    }
                }
            }
            Card(Modifier.fillMaxWidth()) {
                DailyReportFilters(fillScope, dateRange, showDatePicker, customDates)
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Enabled when there is no preview, or when a preview exists and at least one
                    // date is checked, so a fill with no dates cannot be started from here.
                    // Disabled while a request runs.
                    Button(
                        onClick = ReportActionLauncher(
                            scope, account, docId, loading, isError, message, fillResult, ruleText, previewSelected,
                            dateRange, customDates, fillScope, year, month, name, overwrite, docUrl, docToken, context, preview,
                        ),
                        enabled = !loading.value && (preview.value == null || previewSelected.value.isNotEmpty()),
                    ) { PreviewButtonLabel(previewSelected)(this) }
                    // Unlike the main button, this one stays enabled with an empty selection.
                    OutlinedButton(
                        onClick = ForcedReportActionLauncher(
                            scope, account, docId, loading, isError, message, fillResult, ruleText, previewSelected,
                            dateRange, customDates, fillScope, year, month, name, overwrite, docUrl, docToken, context, preview,
                        ),
                        enabled = !loading.value,
                    ) { Text("🤖 AI 重新预览") }
                }
                if (loading.value) CircularProgressIndicator(Modifier.padding(16.dp))
                if (message.value.isNotBlank()) {
                    Text(
                        message.value, modifier = Modifier.padding(16.dp),
                        color = if (isError.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    )
                }
                // Empty when there is no preview or the response had no list. The header below
                // shows whenever a preview object exists, so an empty list produces the "nothing
                // to fill" line.
                val items = preview.value?.preview.orEmpty()
                if (preview.value != null) {
                    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("预览（勾选要填写的日期）", modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium)
                        TextButton(onClick = PreviewSelectAll(items, previewSelected)) { Text("全选") }
                    }
                    if (items.isEmpty()) Text("所选范围内没有可填写的内容", modifier = Modifier.padding(16.dp))
                    items.forEach { item ->
                        val date = item.date ?: return@forEach
                        Row(
                            Modifier.fillMaxWidth().toggleable(date in previewSelected.value) { on ->
                                previewSelected.value = if (on) previewSelected.value + date else previewSelected.value - date
                            }.padding(horizontal = 8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Checkbox(checked = date in previewSelected.value, onCheckedChange = null)
                            Column(Modifier.padding(top = 12.dp)) {
                                Text(date, fontWeight = FontWeight.Medium)
                                Text(item.text ?: "", style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
                // Set only after a successful fill, and cleared by the next successful preview.
                fillResult.value?.let { r ->
                    Text(
                        "📄 ${r.sheet ?: ""}：写入 ${r.cells_written ?: 0} 格（${r.filled_days.orEmpty().joinToString(",")}）",
                        modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("⏰ 定时自动填报", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Switch(checked = autoFillEnabled.value, onCheckedChange = AutoFillEnabledSetter(autoFillEnabled))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(autoFillSchedule.value == "daily", SetDailyScheduleAction(autoFillSchedule), label = { Text("每天") })
                        FilterChip(autoFillSchedule.value == "weekly", SetWeeklyScheduleAction(autoFillSchedule), label = { Text("每周") })
                        FilterChip(autoFillSchedule.value == "monthly", SetMonthlyScheduleAction(autoFillSchedule), label = { Text("每月") })
                    }
                    if (autoFillSchedule.value == "weekly") {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Chips map 一 through 日 to 1 through 7; these are the numbers stored
                            // in autoFillWeekdays and sent as text like "weekly:1,3,5".
                            listOf("一", "二", "三", "四", "五", "六", "日").forEachIndexed { i, label ->
                                FilterChip(i + 1 in autoFillWeekdays.value, ToggleWeekdayAction(i + 1, autoFillWeekdays), label = { WeekdayLabel("周$label")() })
                            }
                        }
                    }
                    if (autoFillSchedule.value == "monthly") {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Days 1 to 31 are offered regardless of how long any month is.
                            for (d in 1..31) FilterChip(d in autoFillMonthdays.value, ToggleMonthdayAction(d, autoFillMonthdays), label = { MonthdayLabel(d)() })
                        }
                    }
                    OutlinedButton(onClick = ShowTimePickerAction(showTimePicker)) { AutoFillTimeLabel(autoFillTime)() }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(autoFillScope.value == "all", SetAutoFillScopeToAll(autoFillScope), label = { Text("全部") })
                        FilterChip(autoFillScope.value == "company", SetAutoFillScopeToCompany(autoFillScope), label = { Text("公司") })
                        FilterChip(autoFillScope.value == "personal", SetAutoFillScopeToPersonal(autoFillScope), label = { Text("个人") })
                    }
                    // Disabled while saving, which is what stops saveAutoFill from being sent
                    // twice.
                    Button(
                        onClick = AutoFillSaveAction(
                            scope, autoFillEnabled, autoFillSchedule, autoFillWeekdays, autoFillMonthdays, context,
                            savingAutoFill, autoFillTime, autoFillScope,
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !savingAutoFill.value,
                    ) { AutoFillButtonLabel(savingAutoFill)(this) }
                    TextButton(onClick = AutoFillHistoryLoader(scope, showAutoFillHistory, historyLoading, autoFillHistory, context)) {
                        Text("📜 自动填报记录")
                    }
                    if (showAutoFillHistory.value) {
                        // The spinner and the empty text exclude each other, but the entries are
                        // listed in every case, so during a reload the previous list stays visible
                        // under the spinner.
                        if (historyLoading.value) CircularProgressIndicator()
                        else if (autoFillHistory.value.isEmpty()) Text("暂无记录", style = MaterialTheme.typography.bodySmall)
                        autoFillHistory.value.forEach { h ->
                            Text("${h.time}  ${h.status}  ${h.cellsWritten} 格  ${h.msg}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    if (showDatePicker.value) {
        // The grid lays out days 1 to lengthOfMonth in rows of seven starting at day 1, not
        // aligned to weekdays; for example, a 30-day month gives rows of 7, 7, 7, 7 and 2.
        val ym = YearMonth.of(year.value, month.value)
        AlertDialog(
            onDismissRequest = { showDatePicker.value = false },
            title = { Text("${year.value}年${month.value}月：选择日期") },
            text = {
                Column {
                    (1..ym.lengthOfMonth()).chunked(7).forEach { week ->
                        Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                            for (d in week) {
                                // LocalDate.toString gives ISO yyyy-MM-dd text, the same form
                                // doAction uses for "today", so both paths send one date format.
                                val date = ym.atDay(d).toString()
                                FilterChip(
                                    selected = date in customDates.value,
                                    onClick = { customDates.value = if (date in customDates.value) customDates.value - date else customDates.value + date },
                                    label = { Text("$d") },
                                )
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showDatePicker.value = false }) { Text("确定") } },
        )
    }

    if (showTimePicker.value) {
        // TimePickerDialog is a platform dialog, not a composable, so it is created inside
        // DisposableEffect. It appears when the flag turns true, and onDispose dismisses it when
        // the flag turns false or the screen leaves composition.
        DisposableEffect(Unit) {
            val listener = AutoFillTimePickerListener(autoFillTime, showTimePicker)
            // Splits the stored "HH:mm" text; "18:00" gives 18 and 0. Missing parts fall back to
            // 18 and 0, so empty text opens at 18:00.
            val hm = autoFillTime.value.split(":").mapNotNull { it.toIntOrNull() }
            // The final true selects the 24-hour clock, matching the "HH:mm" text stored in
            // autoFillTime.
            val dialog = TimePickerDialog(
                context, { picker, h, m -> listener(picker, h, m) }, hm.getOrElse(0) { 18 }, hm.getOrElse(1) { 0 }, true,
            )
            // Back or an outside tap resets the flag, which removes this effect from composition.
            dialog.setOnDismissListener { showTimePicker.value = false }
            dialog.show()
            onDispose { dialog.dismiss() }
        }
    }
}
