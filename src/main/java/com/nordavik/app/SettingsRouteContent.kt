package com.nordavik.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.ui.settings.SettingsScreen
import com.nordavik.app.viewmodel.AuthUiState
import com.nordavik.app.viewmodel.AuthViewModel
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * Content of the settings destination. The dialog flags and inputs are MutableState objects owned
 * by the caller, so the dialogs they drive keep their state outside this route's own composition.
 */
internal class SettingsRouteContent(
    private val selectedThemeKey: String,
    private val onThemeChange: (String) -> Unit,
    private val selectedLayoutKey: String,
    private val onLayoutChange: (String) -> Unit,
    private val openWebView: () -> Unit,
    private val calendarViewModel: CalendarViewModel,
    private val authState: State<AuthUiState>,
    private val calendarState: State<CalendarUiState>,
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
    private val cleanupMediaConfirm: MutableState<Pair<String, String>?>,
    private val showManualFeedback: MutableState<Boolean>,
    private val bindingGuideType: MutableState<String>,
    private val showBindingGuide: MutableState<Boolean>,
    private val showAiTemplateManager: MutableState<Boolean>,
    private val showAiProfileDialog: MutableState<Boolean>,
    private val aiMemoryLoaded: MutableState<Boolean>,
    private val showAiMemoryDialog: MutableState<Boolean>,
    private val aiPersonaInput: MutableState<String>,
    private val aiPersonaMsg: MutableState<String>,
    private val showAiPersonaDialog: MutableState<Boolean>,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * This runs on every recomposition of the destination. Reading authState.value and
     * calendarState.value here subscribes this whole route to both states, so any field change
     * redraws the screen.
     */
    override fun invoke(animatedContentScope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        // Trace start and end sit behind the same check, so a start is never left without its
        // matching end.
        if (isTraceInProgress()) {
            traceEventStart(1309838528, changed, -1, "com.nordavik.app.MainApp.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:1092)")
        }
        // Keyed on Unit, the effect block starts once when the entry enters composition, is not
        // restarted on recomposition, and is cancelled when the entry leaves.
        LaunchedEffect(Unit, SettingsLaunchedEffectBlock(calendarViewModel), composer, 70)
        // An empty display name falls back to a fixed label, so the screen never shows a blank
        // user name.
        val userName = authState.value.displayName.ifEmpty { "用户" }
        val aiBalance = calendarState.value.aiBalance
        val isBalanceLoading = calendarState.value.isBalanceLoading
        val myApiKeyMask = calendarState.value.myApiKeyMask
        val isApiKeyLoading = calendarState.value.isApiKeyLoading
        val useServerKey = calendarState.value.useServerKey
        val isUseServerKeyLoading = calendarState.value.isUseServerKeyLoading
        val recognizeEngineLocal = calendarState.value.recognizeEngineLocal
        val emailConfigured = calendarState.value.emailConfigured
        val emailAddress = calendarState.value.emailAddress
        val emailServer = calendarState.value.emailServer
        val emailPort = calendarState.value.emailPort
        // The screen receives only emailPasswordMask under the name emailPassword.
        val emailPassword = calendarState.value.emailPasswordMask
        val emailFetchInterval = calendarState.value.emailFetchInterval
        val emailType = calendarState.value.emailType
        val emailAutoImport = calendarState.value.emailAutoImport
        val isEmailLoading = calendarState.value.isEmailLoading
        val isEmailFetching = calendarState.value.isEmailFetching
        val showCompany = calendarState.value.showCompany
        val showPersonal = calendarState.value.showPersonal
        val showChat = calendarState.value.showChat
        val chatStyle = calendarState.value.chatStyle
        val companyStyle = calendarState.value.companyStyle
        val personalStyle = calendarState.value.personalStyle
        val sourceSettingsEnabled = calendarState.value.sourceSettingsEnabled
        val showManualSource = calendarState.value.showManualSource
        val showCaldavSource = calendarState.value.showCaldavSource
        val showAiSource = calendarState.value.showAiSource
        val showPluginSource = calendarState.value.showPluginSource
        val showEmailSource = calendarState.value.showEmailSource
        val lastSyncTime = calendarState.value.lastSyncTime
        val lastSyncAt = calendarState.value.lastSyncAt
        val nextSyncAt = calendarState.value.nextSyncAt
        val caldavLastSyncAt = calendarState.value.caldavLastSyncAt
        val isOffline = calendarState.value.isOffline
        val cachedDates = calendarState.value.cachedDates
        val isSyncing = calendarState.value.isSyncing
        val cacheNotice = calendarState.value.cacheNotice
        val storageUsedMb = calendarState.value.storageUsedMb
        val storageQuotaMb = calendarState.value.storageQuotaMb
        val isStorageLoading = calendarState.value.isStorageLoading
        val themeKey = selectedThemeKey
        val onThemeChange = this.onThemeChange
        val layoutKey = selectedLayoutKey
        val onLayoutChange = this.onLayoutChange
        // These callbacks are built anew on each composition, unlike the remembered dialog
        // callbacks below.
        val onUseServerKeyChange = SettingsRouteLambda2(calendarViewModel)
        val onRecognizeEngineChange = SettingsRouteLambda3(calendarViewModel)
        val onLogout = SettingsRouteLambda4(authViewModel)
        val onSyncSchedule = SettingsRouteLambda5(calendarViewModel)
        val onSyncToCaldav = SettingsRouteLambda6(calendarViewModel)
        // openWebView is passed on as it is, without wrapping.
        val onOpenLinkDevice = openWebView
        val onOpenAiAdmin = SettingsRouteLambda8(navController)
        val onShowCompanyChange = SettingsRouteLambda9(calendarViewModel)
        val onShowPersonalChange = SettingsRouteLambda10(calendarViewModel)
        val onShowChatChange = SettingsRouteLambda11(calendarViewModel)
        val onAiCalendarSettings = SettingsRouteLambda12(navController)
        val onChatStyleChange = SettingsRouteLambda13(calendarViewModel)
        val onCompanyStyleChange = SettingsRouteLambda14(calendarViewModel)
        val onPersonalStyleChange = SettingsRouteLambda15(calendarViewModel)
        val onShowManualChange = SettingsRouteLambda16(calendarViewModel)
        val onShowCaldavChange = SettingsRouteLambda17(calendarViewModel)
        val onShowAiChange = SettingsRouteLambda18(calendarViewModel)
        val onShowPluginChange = SettingsRouteLambda19(calendarViewModel)
        val onShowEmailChange = SettingsRouteLambda20(calendarViewModel)
        val onSyncEnabledChange = SettingsRouteLambda21(calendarViewModel)
        val onClearParseCache = SettingsRouteLambda22(calendarViewModel)
        val onExportData = SettingsRouteLambda23(calendarViewModel)
        val onImportData = SettingsRouteLambda24(calendarViewModel)
        val onRefreshStorage = SettingsRouteLambda25(calendarViewModel)
        // The dialog callbacks are created once and then reused from the composition
        composer.startReplaceableGroup(968963308)
        // rememberedValue reads slots by position inside the group. Group keys and their order
        // must stay fixed, or a later composition would read another group's object.
        val cleanupMediaState = cleanupMediaConfirm
        var cleanupMediaAction = composer.rememberedValue()
        // Composer.Empty marks the first composition of this slot. The action is never rebuilt
        // after that, so it keeps the MutableState captured then even if a different one is passed
        // later.
        if (cleanupMediaAction === Composer.Empty) {
            cleanupMediaAction = CleanupMediaConfirmAction(cleanupMediaState)
            composer.updateRememberedValue(cleanupMediaAction)
        }
        // Only the branch above writes this slot, so the cast always sees a
        // CleanupMediaConfirmAction.
        val onCleanupMedia = cleanupMediaAction as Function2<String, String, Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(968967747)
        val showManualFeedbackState = showManualFeedback
        var manualFeedbackAction = composer.rememberedValue()
        if (manualFeedbackAction === Composer.Empty) {
            manualFeedbackAction = ManualFeedbackAction(showManualFeedbackState)
            composer.updateRememberedValue(manualFeedbackAction)
        }
        val onManualFeedback = manualFeedbackAction as Function0<Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(968970082)
        val bindingGuideTypeState = bindingGuideType
        val showBindingGuideState = showBindingGuide
        // One remembered action holds both states, so the guide type and its visibility flag are
        // updated together.
        var bindingGuideAction = composer.rememberedValue()
        if (bindingGuideAction === Composer.Empty) {
            bindingGuideAction = BindingGuideAction(bindingGuideTypeState, showBindingGuideState)
            composer.updateRememberedValue(bindingGuideAction)
        }
        val onBindingGuideRequest = bindingGuideAction as Function1<String, Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(968973318)
        val showAiTemplateManagerState = showAiTemplateManager
        var aiTemplateManagerAction = composer.rememberedValue()
        if (aiTemplateManagerAction === Composer.Empty) {
            aiTemplateManagerAction = AiTemplateManagerAction(showAiTemplateManagerState)
            composer.updateRememberedValue(aiTemplateManagerAction)
        }
        val onAiTemplateManager = aiTemplateManagerAction as Function0<Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(968975620)
        val showAiProfileDialogState = showAiProfileDialog
        var aiProfileAction = composer.rememberedValue()
        if (aiProfileAction === Composer.Empty) {
            aiProfileAction = AiProfileAction(showAiProfileDialogState)
            composer.updateRememberedValue(aiProfileAction)
        }
        val onAiProfile = aiProfileAction as Function0<Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(968984423)
        val aiMemoryLoadedState = aiMemoryLoaded
        val showAiMemoryDialogState = showAiMemoryDialog
        // The memory action gets aiMemoryLoaded as well as the dialog flag.
        var aiMemoryAction = composer.rememberedValue()
        if (aiMemoryAction === Composer.Empty) {
            aiMemoryAction = AiMemoryAction(aiMemoryLoadedState, showAiMemoryDialogState)
            composer.updateRememberedValue(aiMemoryAction)
        }
        val onAiMemory = aiMemoryAction as Function0<Unit>
        composer.endReplaceableGroup()
        // Arguments are positional and must keep the order of SettingsScreen's parameters.
        // AiPersonaAction and the last two callbacks are built fresh on each composition.
        SettingsScreen(
            userName, themeKey, onThemeChange, layoutKey, onLayoutChange, aiBalance, isBalanceLoading, myApiKeyMask,
            isApiKeyLoading, useServerKey, isUseServerKeyLoading, onUseServerKeyChange, recognizeEngineLocal, onRecognizeEngineChange, onLogout,
            onSyncSchedule, onSyncToCaldav, onOpenLinkDevice, onOpenAiAdmin, showCompany, showPersonal, showChat, chatStyle,
            companyStyle, personalStyle, onShowCompanyChange, onShowPersonalChange, onShowChatChange, onAiCalendarSettings, onChatStyleChange, onCompanyStyleChange,
            onPersonalStyleChange, sourceSettingsEnabled, showManualSource, showCaldavSource, showAiSource, showPluginSource, showEmailSource, onShowManualChange,
            onShowCaldavChange, onShowAiChange, onShowPluginChange, onShowEmailChange, onSyncEnabledChange, lastSyncTime, lastSyncAt,
            nextSyncAt, caldavLastSyncAt, isOffline, cachedDates, isSyncing, cacheNotice, onClearParseCache, onExportData,
            onImportData, storageUsedMb, storageQuotaMb, isStorageLoading, onRefreshStorage, onCleanupMedia, onManualFeedback, onBindingGuideRequest,
            onAiTemplateManager, onAiProfile, onAiMemory, AiPersonaAction(calendarViewModel, aiPersonaInput, aiPersonaMsg, showAiPersonaDialog),
            emailConfigured, emailAddress, emailServer, emailPort, emailPassword, emailFetchInterval, emailType, emailAutoImport,
            isEmailLoading, isEmailFetching, SettingsRouteLambda33(calendarViewModel), SettingsRouteLambda34(calendarViewModel), composer, 0, 0, 0,
            0, 0, 805306368, 28086, 0, 0, 0, 0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
