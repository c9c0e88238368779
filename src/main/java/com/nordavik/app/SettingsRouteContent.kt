/*
 * Builds the settings screen from the current auth and calendar UI state, plus callbacks that
 * forward user actions to the view models, the navigation controller or caller-held dialog flags.
 * On first entering composition it asks the calendar view model to load all settings, and the
 * values read from calendarState then refresh the screen as that state changes. Most callbacks are
 * small action objects constructed around the view model. The ones that only set dialog state are
 * remembered across recompositions. Everything ends up passed straight into SettingsScreen.
 */
package com.nordavik.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.nordavik.app.ui.settings.SettingsScreen
import com.nordavik.app.viewmodel.AuthUiState
import com.nordavik.app.viewmodel.AuthViewModel
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * The MutableState parameters are held by the caller, and this function never reads their values.
 * It only passes them into callback objects, so any writes those callbacks make land in the
 * caller's own state.
 */
@Composable
internal fun SettingsRouteContent(
    selectedThemeKey: String,
    onThemeChange: (String) -> Unit,
    selectedLayoutKey: String,
    onLayoutChange: (String) -> Unit,
    openWebView: () -> Unit,
    calendarViewModel: CalendarViewModel,
    authState: State<AuthUiState>,
    calendarState: State<CalendarUiState>,
    authViewModel: AuthViewModel,
    navController: NavHostController,
    cleanupMediaConfirm: MutableState<Pair<String, String>?>,
    showManualFeedback: MutableState<Boolean>,
    bindingGuideType: MutableState<String?>,
    showBindingGuide: MutableState<Boolean>,
    showAiTemplateManager: MutableState<Boolean>,
    showAiProfileDialog: MutableState<Boolean>,
    aiMemoryLoaded: MutableState<Boolean>,
    showAiMemoryDialog: MutableState<Boolean>,
    aiPersonaInput: MutableState<String>,
    aiPersonaMsg: MutableState<String?>,
    showAiPersonaDialog: MutableState<Boolean>,
) {

    // Keyed on Unit, the load runs once each time this composable enters composition and not on
    // recomposition, so leaving the screen and coming back starts it again.
    LaunchedEffect(Unit) { loadAllSettings(calendarViewModel) }
    // An empty display name falls back to a fixed placeholder label, so the screen never shows a
    // blank name, and reading authState.value here ties recomposition to auth changes too.
    val userName = authState.value.displayName.ifEmpty { "用户" }
    // Every calendarState.value read observes the same state object, so a change to any
    // CalendarUiState field recomposes this function and rebuilds all the unremembered callbacks
    // below.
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
    // The local named emailPassword carries the masked value from emailPasswordMask, not a raw
    // password.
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
    // These are plain aliases of the incoming keys, so the screen receives exactly what the caller
    // passed.
    val themeKey = selectedThemeKey
    val layoutKey = selectedLayoutKey
    // Unlike the remembered dialog callbacks further down, these action objects are built again on
    // every recomposition, each capturing the calendarViewModel passed in that pass.
    val onUseServerKeyChange = UseServerKeyToggle(calendarViewModel)
    val onRecognizeEngineChange = RecognizeEngineLocalToggle(calendarViewModel)
    val onLogout = LogoutAction(authViewModel)
    val onSyncSchedule = ManualSyncAction(calendarViewModel)
    val onSyncToCaldav = ManualSyncAction(calendarViewModel)
    // The link-device button reuses the caller's openWebView lambda unchanged.
    val onOpenLinkDevice = openWebView
    // Navigates to the "webview" route with NavigateSingleTop as the options builder, and
    // onAiCalendarSettings below uses the same route and options.
    val onOpenAiAdmin = { navController.navigate("webview", NavigateSingleTop) }
    val onShowCompanyChange = ShowCompanyToggle(calendarViewModel)
    val onShowPersonalChange = SetShowPersonalCallback(calendarViewModel)
    val onShowChatChange = SetShowChatCallback(calendarViewModel)
    val onAiCalendarSettings = { navController.navigate("webview", NavigateSingleTop) }
    val onChatStyleChange = SetChatStyleCallback(calendarViewModel)
    val onCompanyStyleChange = SetCompanyStyleCallback(calendarViewModel)
    val onPersonalStyleChange = SetPersonalStyleCallback(calendarViewModel)
    val onShowManualChange = SetShowManualSourceCallback(calendarViewModel)
    val onShowCaldavChange = SetShowCaldavSourceCallback(calendarViewModel)
    val onShowAiChange = SetShowAiSourceCallback(calendarViewModel)
    val onShowPluginChange = SetShowPluginSourceCallback(calendarViewModel)
    val onShowEmailChange = SetShowEmailSourceCallback(calendarViewModel)
    val onSyncEnabledChange = SetSourceSettingsEnabledCallback(calendarViewModel)
    val onClearParseCache = ClearCacheAction(calendarViewModel)
    // Export and import are lambdas that call the view model directly, with no action class in
    // between.
    val onExportData = { calendarViewModel.exportData() }
    val onImportData = { calendarViewModel.importData() }
    val onRefreshStorage = RefreshStorageAction(calendarViewModel)
    // The dialog callbacks are created once and then reused from the composition. Each is
    // never rebuilt, so it keeps the MutableState captured on the first composition.
    val onCleanupMedia = remember { CleanupMediaConfirmCallback(cleanupMediaConfirm) }
    val onManualFeedback = remember { ShowManualFeedbackAction(showManualFeedback) }
    val onBindingGuideRequest = remember { BindingGuideTypeCallback(bindingGuideType, showBindingGuide) }
    val onAiTemplateManager = remember { ShowAiTemplateManagerAction(showAiTemplateManager) }
    val onAiProfile = remember { ShowAiProfileDialogAction(showAiProfileDialog) }
    val onAiMemory = remember { ShowAiMemoryDialogAction(aiMemoryLoaded, showAiMemoryDialog) }
    // Most arguments are positional and must follow SettingsScreen's parameter order exactly. Many
    // neighbouring parameters share a type (Boolean, String or a callback), so swapping two of
    // them still compiles and silently wires the wrong value. The persona dialog, email save and
    // email fetch actions are created inline here, so like the ones above they are rebuilt on each
    // recomposition. Only the last four arguments are passed by name.
    SettingsScreen(
        userName, themeKey, onThemeChange, layoutKey, onLayoutChange, aiBalance, isBalanceLoading, myApiKeyMask,
        isApiKeyLoading, useServerKey, isUseServerKeyLoading, onUseServerKeyChange, recognizeEngineLocal, onRecognizeEngineChange, onLogout,
        onSyncSchedule, onSyncToCaldav, onOpenLinkDevice, onOpenAiAdmin, showCompany, showPersonal, showChat, chatStyle,
        companyStyle, personalStyle, onShowCompanyChange, onShowPersonalChange, onShowChatChange, onAiCalendarSettings, onChatStyleChange, onCompanyStyleChange,
        onPersonalStyleChange, sourceSettingsEnabled, showManualSource, showCaldavSource, showAiSource, showPluginSource, showEmailSource, onShowManualChange,
        onShowCaldavChange, onShowAiChange, onShowPluginChange, onShowEmailChange, onSyncEnabledChange, lastSyncTime, lastSyncAt,
        nextSyncAt, caldavLastSyncAt, isOffline, cachedDates, isSyncing, cacheNotice, onClearParseCache, onExportData,
        onImportData, storageUsedMb, storageQuotaMb, isStorageLoading, onRefreshStorage, onCleanupMedia, onManualFeedback, onBindingGuideRequest,
        onAiTemplateManager, onAiProfile, onAiMemory, OpenAiPersonaDialogAction(calendarViewModel, aiPersonaInput, aiPersonaMsg, showAiPersonaDialog),
        emailConfigured, emailAddress, emailServer, emailPort, emailPassword, emailFetchInterval, emailType, emailAutoImport,
        isEmailLoading, isEmailFetching, SaveEmailConfigAction(calendarViewModel), FetchEmailStatsAction(calendarViewModel),
        onSaveApiKey = SaveMyApiKeyAction(calendarViewModel), onRefreshBalance = LoadAiBalanceAction(calendarViewModel),
        onResetConflictChoices = ResetConflictChoicesAction(calendarViewModel), onOpenSpaceManage = NavigateToSpaceAction(navController),
    )
    }
