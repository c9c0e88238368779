/*
 * Settings tab built as a one-level menu. currentPage holds an empty string for the menu or one of
 * "account", "email", "theme", "layout", "display" and "storage" for a page, and the body is
 * chosen from it. Stored settings arrive as parameters and changes leave through callbacks. The
 * screen itself keeps only short-lived remembered state: open flags, form inputs, status messages
 * and the update download. Dialogs are composed after the main column whenever their flag or value
 * is set, and most click handlers are small action classes that receive these states.
 */
package com.nordavik.app.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.UpdateInfoResponse
import com.nordavik.app.ui.theme.AppLayout
import com.nordavik.app.ui.theme.AppTheme
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

/**
 * The settings tab: a menu of pages (account and AI, email, theme, layout, display, storage and
 * sync) and the dialogs they open. All data comes in as arguments; all changes go out through the
 * callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    userName: String,
    themeKey: String,
    onThemeChange: ((String) -> Unit)?,
    layoutKey: String,
    onLayoutChange: ((String) -> Unit)?,
    aiBalance: String?,
    isBalanceLoading: Boolean,
    myApiKeyMask: String?,
    isApiKeyLoading: Boolean,
    useServerKey: Boolean,
    isUseServerKeyLoading: Boolean,
    onUseServerKeyChange: (Boolean) -> Unit,
    recognizeEngineLocal: Boolean,
    onRecognizeEngineLocalChange: (Boolean) -> Unit,
    onLogout: () -> Unit,
    onSyncSchedule: () -> Unit,
    onSyncToCaldav: () -> Unit,
    onOpenLinkDevice: () -> Unit,
    onOpenAiAdmin: () -> Unit,
    showCompany: Boolean,
    showPersonal: Boolean,
    showChat: Boolean,
    chatStyle: String,
    companyStyle: String,
    personalStyle: String,
    onShowCompanyChange: (Boolean) -> Unit,
    onShowPersonalChange: (Boolean) -> Unit,
    onShowChatChange: (Boolean) -> Unit,
    onAiCalendarSettings: () -> Unit,
    onChatStyleChange: ((String) -> Unit)?,
    onCompanyStyleChange: ((String) -> Unit)?,
    onPersonalStyleChange: ((String) -> Unit)?,
    sourceSettingsEnabled: Boolean,
    showManualSource: Boolean,
    showCaldavSource: Boolean,
    showAiSource: Boolean,
    showPluginSource: Boolean,
    showEmailSource: Boolean,
    onShowManualChange: (Boolean) -> Unit,
    onShowCaldavChange: (Boolean) -> Unit,
    onShowAiChange: (Boolean) -> Unit,
    onShowPluginChange: (Boolean) -> Unit,
    onShowEmailChange: (Boolean) -> Unit,
    onSourceSettingsEnabledChange: (Boolean) -> Unit,
    lastSyncTime: Long,
    lastSyncAt: String,
    nextSyncAt: String,
    caldavLastSyncAt: String,
    isOffline: Boolean,
    cachedDates: Int,
    isSyncing: Boolean,
    cacheNotice: String?,
    onClearParseCache: () -> Unit,
    onExportData: () -> Unit,
    onImportData: () -> Unit,
    storageUsedMb: Double,
    storageQuotaMb: Int?,
    isStorageLoading: Boolean,
    onRefreshStorage: () -> Unit,
    onCleanupMedia: (String, String) -> Unit,
    onManualFeedback: () -> Unit,
    onOpenBindingGuide: ((String) -> Unit)?,
    onOpenAiTemplates: (() -> Unit)?,
    onOpenAiProfile: (() -> Unit)?,
    onOpenAiMemory: (() -> Unit)?,
    onOpenAiPersona: (() -> Unit)?,
    emailConfigured: Boolean,
    emailAddress: String,
    emailServer: String,
    emailPort: Int,
    emailPassword: String,
    emailFetchInterval: Int,
    emailType: String,
    emailAutoImport: String,
    isEmailLoading: Boolean,
    isEmailFetching: Boolean,
    onSaveEmailConfig: (String, String, Int, String, Int?, String, String, (Boolean, String) -> Unit) -> Unit,
    onFetchEmailStats: ((Boolean, String) -> Unit) -> Unit,
    onSaveApiKey: (String, (Boolean, String) -> Unit) -> Unit = { _, _ -> },
    onRefreshBalance: () -> Unit = {},
    onResetConflictChoices: () -> Unit = {},
    onOpenSpaceManage: () -> Unit = {},
) {
    // Empty means the menu; the page keys are the ones matched in the second when below.
    val currentPage = remember { mutableStateOf("") }
    // rememberCoroutineScope cancels its jobs when the screen leaves composition; the scope is
    // passed to the update check and install actions.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Dialog state
    val showKeyDialog = remember { mutableStateOf(false) }
    // Inputs of the API key dialog; keyMsg holds the result text shown under the field.
    val keyInput = remember { mutableStateOf("") }
    val keyMsg = remember { mutableStateOf<String?>(null) }
    val showEmailDialog = remember { mutableStateOf(false) }
    // Email form fields are kept as strings, port and interval included. They are handed to
    // EmailDialogOpener together with the current config.
    val addrInput = remember { mutableStateOf("") }
    val srvInput = remember { mutableStateOf("") }
    val portInput = remember { mutableStateOf("") }
    val pwdInput = remember { mutableStateOf("") }
    val intervalInput = remember { mutableStateOf("") }
    // Keyed on the incoming values, so a new emailType or emailAutoImport from the caller resets
    // the choice and discards an unsaved pick in the dialog.
    val emailTypeInput = remember(emailType) { mutableStateOf(emailType) }
    val autoImportState = remember(emailAutoImport) { mutableStateOf(emailAutoImport) }
    val emailMsg = remember { mutableStateOf("") }
    val fetchMsg = remember { mutableStateOf<String?>(null) }
    // Holds the section whose style dialog is open ("company", "personal" or "chat"); null means
    // closed.
    val styleDialogFor = remember { mutableStateOf<String?>(null) }
    val showLogoutConfirm = remember { mutableStateOf(false) }
    val showCleanupDatePicker = remember { mutableStateOf(false) }
    // Epoch milliseconds of the chosen cleanup date; null disables both cleanup buttons.
    val cleanupDateMs = remember { mutableStateOf<Long?>(null) }
    // updateStatus may carry an "error:" prefix that the menu strips for display. installState
    // drives the update dialog with a "working:" or "error:" prefix, or the values "ready" and
    // "done".
    val updateStatus = remember { mutableStateOf<String?>(null) }
    val updateDialog = remember { mutableStateOf<UpdateInfoResponse?>(null) }
    val installState = remember { mutableStateOf<String?>(null) }
    val downloadProgress = remember { mutableStateOf<Float?>(null) }
    // A Ref holds the update job without being Compose state, so replacing the job triggers no
    // recomposition; remember keeps the same holder across recompositions.
    val updateJob = remember { Ref.ObjectRef<Job?>() }

    // Only active on a page, where back returns to the menu; on the menu the event passes on to
    // the next handler.
    BackHandler(enabled = currentPage.value.isNotEmpty()) { currentPage.value = "" }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The first when draws the menu or a back button, and the second draws the page body; on
        // the menu the second matches no branch.
        when (currentPage.value) {
            "" -> {
                Text("👤 $userName", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                MenuRow("🔑 账号与 AI", ShowAccountPageAction(currentPage))
                MenuRow("📧 邮箱", ShowEmailPageAction(currentPage))
                MenuRow("🎨 主题", ShowThemePageAction(currentPage))
                MenuRow("📐 日视图布局", ShowLayoutPageAction(currentPage))
                MenuRow("👁 显示", ShowDisplayPageAction(currentPage))
                MenuRow("💾 同步与存储", ShowStoragePageAction(currentPage))
                OutlinedButton(onClick = CheckUpdateClick(scope, updateStatus, updateDialog), modifier = Modifier.fillMaxWidth(), content = checkUpdateLabel(updateStatus))
                // Shown only for statuses starting with "error:". For example, "error:timeout"
                // shows "timeout".
                updateStatus.value?.takeIf { it.startsWith("error:") }?.let { Text(it.removePrefix("error:"), color = MaterialTheme.colorScheme.error) }
                OutlinedButton(onClick = onManualFeedback, modifier = Modifier.fillMaxWidth()) { Text("💬 反馈") }
                // Logout only opens the confirmation; onLogout runs from the dialog.
                Button(onClick = { showLogoutConfirm.value = true }, modifier = Modifier.fillMaxWidth()) { Text("退出登录") }
            }
            else -> TextButton(onClick = { currentPage.value = "" }) { Text("← 返回") }
        }
        when (currentPage.value) {
            "account" -> {
                SectionCard("AI") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Loading text takes precedence, and a null balance shows "--".
                        Text("余额：" + if (isBalanceLoading) "加载中..." else (aiBalance ?: "--"), Modifier.weight(1f))
                        TextButton(onClick = onRefreshBalance) { Text("刷新") }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null mask reads as not set, and the button label is also derived from
                        // the mask.
                        Text("我的 API Key：" + if (isApiKeyLoading) "加载中..." else (myApiKeyMask ?: "未设置"), Modifier.weight(1f))
                        TextButton(onClick = ApiKeyDialogOpener(keyInput, keyMsg, showKeyDialog), content = apiKeyButtonLabel(myApiKeyMask))
                    }
                    // The switch is disabled while the server-key setting is loading.
                    SwitchRow("使用服务器 Key", useServerKey, UseServerKeyChangeHandler(onUseServerKeyChange), enabled = !isUseServerKeyLoading)
                    SwitchRow("本地识别引擎", recognizeEngineLocal, RecognizeEngineLocalChangeHandler(onRecognizeEngineLocalChange))
                    TextButton(onClick = OpenAiProfileClick(onOpenAiProfile)) { Text("🧑 AI 身份设置") }
                    TextButton(onClick = OpenAiMemoryAction(onOpenAiMemory)) { Text("🧠 AI 记忆") }
                    TextButton(onClick = OpenAiPersonaAction(onOpenAiPersona)) { Text("🎭 AI 身份偏好") }
                    TextButton(onClick = OpenAiTemplatesClick(onOpenAiTemplates)) { Text("📝 AI 规则模板") }
                    TextButton(onClick = onAiCalendarSettings) { Text("📅 AI 日历设置") }
                    TextButton(onClick = onOpenAiAdmin) { Text("🛠 AI 管理") }
                    TextButton(onClick = BindingGuideAiAction(onOpenBindingGuide)) { Text("❓ AI 接入指南") }
                }
                SectionCard("设备") {
                    TextButton(onClick = onOpenLinkDevice) { Text("🔗 关联设备") }
                }
            }
            "email" -> SectionCard("邮箱") {
                // Status precedence is loading, then configured with address and server:port, then
                // not configured.
                Text(if (isEmailLoading) "加载中..." else if (emailConfigured) "已配置：$emailAddress（$emailServer:$emailPort）" else "未配置")
                if (emailConfigured && emailPassword.isNotEmpty()) Text("密码：$emailPassword")
                // Any type other than "personal" reads as work; the auto-import value is shown
                // raw.
                Text("类型：" + (if (emailType == "personal") "个人" else "工作") + "，自动导入：" + emailAutoImport + "，间隔 $emailFetchInterval 分钟")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = EmailDialogOpener(emailAddress, emailServer, emailPort, emailFetchInterval, addrInput, srvInput, portInput, pwdInput, intervalInput, emailMsg, showEmailDialog),
                        content = emailConfiguredLabel(emailConfigured))
                    // Disabled while a fetch runs. fetchMsg, passed to the starter, is shown below
                    // when set.
                    OutlinedButton(onClick = EmailFetchStarter(onFetchEmailStats, fetchMsg), enabled = !isEmailFetching, content = emailFetchingLabel(isEmailFetching))
                }
                fetchMsg.value?.let { Text(it) }
                TextButton(onClick = EmailBindingGuideAction(onOpenBindingGuide)) { Text("❓ 邮箱绑定指南") }
            }
            "theme" -> SectionCard("主题") {
                // A row is selected when its key equals the current key; the theme callback may be
                // null and is passed on as is.
                AppTheme.entries.forEach { t -> ChoiceRow(t.label, t.key == themeKey, SelectThemeAction(onThemeChange, t)) }
            }
            "layout" -> SectionCard("日视图布局") {
                AppLayout.entries.forEach { l -> ChoiceRow(l.label, l.key == layoutKey, SelectLayoutAction(onLayoutChange, l)) }
            }
            "display" -> {
                SectionCard("显示的分区") {
                    // Each row's style button sets styleDialogFor to its section, which opens the
                    // style dialog below. The switch reports visibility through that section's
                    // callback.
                    StyledSwitchRow("公司", showCompany, onShowCompanyChange, companyStyle, OpenCompanyStyleDialogAction(styleDialogFor))
                    StyledSwitchRow("个人", showPersonal, onShowPersonalChange, personalStyle, OpenPersonalStyleDialogAction(styleDialogFor))
                    StyledSwitchRow("聊天", showChat, onShowChatChange, chatStyle, OpenChatStyleDialogAction(styleDialogFor))
                    TextButton(onClick = OpenSpaceManageAction(onOpenSpaceManage)) { Text("🗂 管理空间") }
                }
                SectionCard("来源筛选") {
                    // The master switch enables the five source switches below; while it is off
                    // they stay visible but disabled.
                    SwitchRow("按来源筛选", sourceSettingsEnabled, onSourceSettingsEnabledChange)
                    SwitchRow("手动", showManualSource, onShowManualChange, enabled = sourceSettingsEnabled)
                    SwitchRow("CalDAV", showCaldavSource, onShowCaldavChange, enabled = sourceSettingsEnabled)
                    SwitchRow("AI", showAiSource, onShowAiChange, enabled = sourceSettingsEnabled)
                    SwitchRow("插件", showPluginSource, onShowPluginChange, enabled = sourceSettingsEnabled)
                    SwitchRow("邮件", showEmailSource, onShowEmailChange, enabled = sourceSettingsEnabled)
                }
            }
            "storage" -> {
                SectionCard("同步") {
                    // Empty timestamps show as "--".
                    Text("上次同步：" + lastSyncAt.ifEmpty { "--" })
                    Text("下次同步：" + nextSyncAt.ifEmpty { "--" })
                    Text("CalDAV 上次同步：" + caldavLastSyncAt.ifEmpty { "--" })
                    if (isOffline) Text("⚠️ 当前离线，修改将在联网后同步", color = MaterialTheme.colorScheme.error)
                    // Both sync buttons are disabled while isSyncing is true.
                    Button(onClick = onSyncSchedule, enabled = !isSyncing) { SyncButtonLabel(isSyncing) }
                    Row {
                        TextButton(onClick = onSyncToCaldav, enabled = !isSyncing) { Text("同步到 CalDAV") }
                        TextButton(onClick = CaldavBindingGuideAction(onOpenBindingGuide)) { Text("❓ CalDAV 指南") }
                    }
                    TextButton(onClick = onResetConflictChoices) { Text("重置冲突选择") }
                }
                SectionCard("本地缓存") {
                    Text("已缓存 $cachedDates 天")
                    cacheNotice?.let { Text(it) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = onClearParseCache) { Text("清除解析缓存") }
                        OutlinedButton(onClick = onExportData) { Text("导出") }
                        OutlinedButton(onClick = onImportData) { Text("导入") }
                    }
                }
                SectionCard("存储空间") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // String.format uses the default locale. For example, 12.5 used with no
                        // quota gives "已用 12.50 MB / -- MB".
                        Text(if (isStorageLoading) "加载中..." else "已用 %.2f MB / %s MB".format(storageUsedMb, storageQuotaMb?.toString() ?: "--"), Modifier.weight(1f))
                        TextButton(onClick = onRefreshStorage) { Text("刷新") }
                    }
                    OutlinedButton(onClick = OpenCleanupDatePickerAction(showCleanupDatePicker)) { CleanupDateButtonLabel(cleanupDateMs) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both buttons stay disabled until a date is picked, so the actions' own
                        // null checks only matter if a tap slips through.
                        Button(onClick = CleanupByDayAction(onCleanupMedia, cleanupDateMs), enabled = cleanupDateMs.value != null) { Text("按日清理") }
                        Button(onClick = CleanupByMonthAction(onCleanupMedia, cleanupDateMs), enabled = cleanupDateMs.value != null) { Text("按月清理") }
                    }
                }
            }
        }
    }

    // Dialogs follow the main column, so they draw whichever page is open.
    if (showKeyDialog.value) {
        AlertDialog(
            onDismissRequest = ApiKeyDialogDismisser(showKeyDialog),
            title = { Text("我的 API Key") },
            text = {
                Column {
                    // keyMsg, set by the save action, is shown under the field.
                    OutlinedTextField(keyInput.value, ApiKeyInputChangeHandler(keyInput), label = { Text("留空即清除") }, singleLine = true)
                    keyMsg.value?.let { Text(it) }
                }
            },
            confirmButton = { TextButton(onClick = ApiKeySaveAction(onSaveApiKey, keyInput, keyMsg, showKeyDialog)) { Text("保存") } },
            dismissButton = { TextButton(onClick = ApiKeyDialogDismisser(showKeyDialog)) { Text("取消") } },
        )
    }
    if (showEmailDialog.value) {
        AlertDialog(
            onDismissRequest = CloseEmailDialogAction(showEmailDialog),
            title = { Text("邮箱配置") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    OutlinedTextField(addrInput.value, AddrInputChangeHandler(addrInput), label = { Text("邮箱地址") }, singleLine = true)
                    OutlinedTextField(srvInput.value, SrvInputChangeHandler(srvInput), label = { Text("IMAP 服务器") }, singleLine = true)
                    OutlinedTextField(portInput.value, PortInputChangeHandler(portInput), label = { Text("端口") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                    // The password field masks input, and its label depends on whether an email
                    // account is already configured.
                    OutlinedTextField(pwdInput.value, PwdInputChangeHandler(pwdInput), label = { EmailPasswordLabel(emailConfigured)() }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation())
                    // Interval input goes through IntervalInputFilter instead of a plain setter.
                    OutlinedTextField(intervalInput.value, IntervalInputFilter(intervalInput), label = { Text("抓取间隔（分钟）") }, singleLine = true)
                    // The radio rows edit only the local copies; nothing goes out until Save.
                    ChoiceRow("工作邮箱", emailTypeInput.value == "work", SetWorkEmailTypeAction(emailTypeInput))
                    ChoiceRow("个人邮箱", emailTypeInput.value == "personal", SetPersonalEmailTypeAction(emailTypeInput))
                    Text("自动导入")
                    // Auto-import has three modes, "off", "confirm" and "direct". The checked row
                    // follows autoImportState, which is seeded from emailAutoImport.
                    ChoiceRow("关闭", autoImportState.value == "off", SetAutoImportOffAction(autoImportState))
                    ChoiceRow("确认后导入", autoImportState.value == "confirm", SetAutoImportConfirmAction(autoImportState))
                    ChoiceRow("直接导入", autoImportState.value == "direct", SetAutoImportDirectAction(autoImportState))
                    if (emailMsg.value.isNotEmpty()) Text(emailMsg.value)
                }
            },
            confirmButton = {
                TextButton(onClick = SaveEmailConfigAction(onSaveEmailConfig, portInput, intervalInput, addrInput, srvInput, pwdInput, emailTypeInput, autoImportState, emailMsg, showEmailDialog)) {
                    Text("保存")
                }
            },
            dismissButton = { TextButton(onClick = CloseEmailDialogAction(showEmailDialog)) { Text("取消") } },
        )
    }
    // The dialog is shown for the section held in styleDialogFor. Each choice action gets that
    // section, the three style callbacks and the state to clear.
    styleDialogFor.value?.let { section ->
        AlertDialog(
            onDismissRequest = ClearStyleDialogAction(styleDialogFor),
            title = { Text("显示样式") },
            text = {
                Column {
                    TextButton(onClick = ApplySummaryStyleAction(section, onCompanyStyleChange, onPersonalStyleChange, onChatStyleChange, styleDialogFor)) { Text("摘要") }
                    TextButton(onClick = ApplyTimelineStyleAction(section, onCompanyStyleChange, onPersonalStyleChange, onChatStyleChange, styleDialogFor)) { Text("时间线") }
                }
            },
            confirmButton = { TextButton(onClick = ClearStyleDialogAction(styleDialogFor)) { Text("取消") } },
        )
    }
    // Confirming goes through LogoutConfirmClick with onLogout; cancel and outside taps both go
    // through LogoutConfirmDismiss.
    if (showLogoutConfirm.value) {
        AlertDialog(
            onDismissRequest = LogoutConfirmDismiss(showLogoutConfirm),
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") },
            confirmButton = { TextButton(onClick = LogoutConfirmClick(onLogout, showLogoutConfirm)) { Text("退出") } },
            dismissButton = { TextButton(onClick = LogoutConfirmDismiss(showLogoutConfirm)) { Text("取消") } },
        )
    }
    if (showCleanupDatePicker.value) {
        // The picker state is created each time the dialog opens, since closing drops it from
        // composition, so it starts at the last confirmed date.
        val dateState = rememberDatePickerState(initialSelectedDateMillis = cleanupDateMs.value)
        DatePickerDialog(
            onDismissRequest = CleanupDatePickerDismiss(showCleanupDatePicker),
            confirmButton = { TextButton(onClick = CleanupDatePickerConfirm(dateState, cleanupDateMs, showCleanupDatePicker)) { Text("确定") } },
            dismissButton = { TextButton(onClick = CleanupDatePickerDismiss(showCleanupDatePicker)) { Text("取消") } },
        ) { DatePicker(dateState) }
    }
    // Non-null update info opens the dialog, and its button text follows installState.
    updateDialog.value?.let { info ->
        val state = installState.value
        // diff_available must be exactly true; null counts as false.
        val canFallback = info.diff_available == true
        // Checked in order: done, ready, working, error, else. After an error the button offers
        // the full package when a fallback exists, and a retry otherwise.
        val btnText = when {
            state == "done" -> "完成"
            state == "ready" -> "安装"
            state?.startsWith("working:") == true -> "下载中..."
            state?.startsWith("error:") == true -> if (canFallback) "下载完整包" else "重试"
            else -> "下载更新"
        }
        AlertDialog(
            onDismissRequest = UpdateDismiss(updateJob, updateDialog, installState, downloadProgress),
            title = { Text("发现新版本 ${info.latest_version ?: ""}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    info.release_notes?.takeIf { it.isNotBlank() }?.let { Text(it) }
                    // Shows the text after the first colon: "error:disk full" gives "disk full",
                    // and "working:" falls back to "working:". "ready" has no colon, so
                    // substringAfter returns it whole.
                    state?.let { Text(it.substringAfter(':').ifEmpty { it }) }
                    if (state?.startsWith("working:") == true) {
                        val p = downloadProgress.value
                        // Null progress shows an indeterminate bar; a value shows a determinate
                        // one read through the lambda.
                        if (p == null) LinearProgressIndicator(Modifier.fillMaxWidth()) else LinearProgressIndicator({ p }, Modifier.fillMaxWidth())
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = InstallClick(canFallback, info, installState, updateDialog, downloadProgress, scope, context, updateJob),
                    enabled = state?.startsWith("working:") != true, content = installButtonLabel(btnText))
            },
            dismissButton = { TextButton(onClick = UpdateDismiss(updateJob, updateDialog, installState, downloadProgress)) { Text("取消") } },
        )
    }
}

/**
 * A full-width card with one title, and the whole card is clickable.
 */
@Composable
private fun MenuRow(title: String, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(title, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * A titled card with a divider; its content runs in a Column with 6dp spacing.
 */
@Composable
private fun SectionCard(title: String, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            HorizontalDivider()
            content()
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, enabled: Boolean = true) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onChange, enabled = enabled)
    }
}

/**
 * The style button shows "timeline" as the timeline label and any other style as summary.
 */
@Composable
private fun StyledSwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, style: String, onStyle: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        TextButton(onClick = onStyle) { Text(if (style == "timeline") "时间线" else "摘要") }
        Spacer(Modifier.width(8.dp))
        Switch(checked, onChange)
    }
}

/**
 * Both the row and the radio button call onClick, so a tap on either one selects.
 */
@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Text(label)
    }
}
