package com.nordavik.app.viewmodel

import com.nordavik.app.data.model.CategoryStat
import com.nordavik.app.data.model.CustomSectionInfo
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.DayDigestResponse
import com.nordavik.app.data.model.HolidayInfo
import com.nordavik.app.data.model.MediaTaskItem
import com.nordavik.app.data.model.PendingItem
import com.nordavik.app.data.model.ScheduleEvent
import com.nordavik.app.data.model.SettingsResponse
import com.nordavik.app.data.model.TodoItem
import com.nordavik.app.data.model.TodoOverviewResponse
import com.nordavik.app.ui.calendar.DaySummary
import java.time.LocalDate
import java.time.temporal.WeekFields

/**
 * Each default that reads the clock calls LocalDate.now or System.currentTimeMillis on its own, so
 * a state built just across midnight can get a selectedDate that disagrees with currentMonth or
 * currentYear. weekYear and weekOfYear follow ISO week-based numbering, not the calendar year. For
 * example, a day in early January that falls in the last ISO week of the year before gets that
 * earlier year as weekYear and 52 or 53 as weekOfYear, while currentYear already shows the new
 * year. Month views should use currentYear, and the week view should use weekYear.
 */
data class CalendarUiState(
    val isLoading: Boolean = false,
    val selectedDate: LocalDate = LocalDate.now(),
    val currentMonth: Int = LocalDate.now().monthValue,
    val currentYear: Int = LocalDate.now().year,
    val dayData: DayData? = null,
    val monthData: Map<String, DayData>? = null,
    val settings: SettingsResponse? = null,
    /** Section key → user nickname. */
    val sectionNicknames: Map<String, String> = emptyMap(),
    /** Custom sections ([CustomSectionInfo]). */
    val customSections: List<CustomSectionInfo> = emptyList(),
    val daySummaries: Map<String, DaySummary> = emptyMap(),
    val weekData: Map<String, DayData> = emptyMap(),
    val error: String? = null,
    val toastMessage: String? = null,
    val isAiRecording: Boolean = false,
    val pendingMediaConfirm: PendingMediaConfirm? = null,
    val mediaTasks: List<MediaTaskItem> = emptyList(),
    val mediaTasksLoading: Boolean = false,
    val showCompany: Boolean = true,
    val showPersonal: Boolean = true,
    val showChat: Boolean = true,
    val chatStyle: String = "summary",
    val companyStyle: String = "summary",
    val personalStyle: String = "summary",
    // Source channel visibility settings
    val sourceSettingsEnabled: Boolean = true,
    val showManualSource: Boolean = true,
    val showCaldavSource: Boolean = true,
    val showAiSource: Boolean = true,
    val showPluginSource: Boolean = true,
    val showEmailSource: Boolean = true,
    // AI settings
    val aiBalance: String? = null,
    val isBalanceLoading: Boolean = false,
    val myApiKeyMask: String? = null,
    val isApiKeyLoading: Boolean = false,
    val useServerKey: Boolean = true,
    val isUseServerKeyLoading: Boolean = false,
    // Recognition engine
    val recognizeEngineLocal: Boolean = false,
    // Email settings
    val emailConfigured: Boolean = false,
    val emailAddress: String = "",
    val emailServer: String = "",
    val emailPort: Int = 993,
    val emailPasswordMask: String = "",
    val emailFetchInterval: Int = 15,
    val emailType: String = "work",
    val emailAutoImport: String = "confirm",
    val isEmailLoading: Boolean = false,
    val isEmailFetching: Boolean = false,
    // Day digest
    val dayDigest: DayDigestResponse? = null,
    val isDigestLoading: Boolean = false,
    val digestDate: String? = null,
    val digestError: String? = null,
    // Sync status
    val lastSyncTime: Long = System.currentTimeMillis(),
    val lastSyncAt: String = "",
    val nextSyncAt: String = "",
    val syncInterval: Int = 15,
    val caldavLastSyncAt: String = "",
    // Holiday info (date → HolidayInfo)
    val holidays: Map<String, HolidayInfo> = emptyMap(),
    // Navigation
    val highlightDate: String? = null,
    val highlightSection: String? = null,
    val highlightIndex: Int = -1,
    // Heatmap / Categories
    val heatmapData: Map<String, DayData> = emptyMap(),
    val heatmapLoading: Boolean = false,
    val categories: List<CategoryStat> = emptyList(),
    val categoriesLoading: Boolean = false,
    val categoryItems: List<String> = emptyList(),
    val categoryItemsLoading: Boolean = false,
    // Offline / cache
    val isOffline: Boolean = false,
    val cachedDates: Int = 0,
    // Conflict resolution
    val pendingConflict: ConflictInfo? = null,
    val conflictBatchMode: Boolean = false,
    val isSyncing: Boolean = false,
    val cacheNotice: String? = null,
    // Storage management
    val storageUsedMb: Double = 0.0,
    val storageQuotaMb: Int? = null,
    val isStorageLoading: Boolean = false,
    // Todo list
    val todos: List<TodoItem> = emptyList(),
    val isTodosLoading: Boolean = false,
    // Todo overview
    val todoOverview: TodoOverviewResponse? = null,
    val isTodoOverviewLoading: Boolean = false,
    // Schedule list
    val schedules: List<ScheduleEvent> = emptyList(),
    val isSchedulesLoading: Boolean = false,
    // Today's pomodoro count
    val pomodoroToday: Int = 0,
    val isPomodoroLoading: Boolean = false,
    // Items pending review
    val pendingItems: List<PendingItem> = emptyList(),
    // Pending review counts by key
    val pendingAllCounts: Map<String, Int> = emptyMap(),
    val isPendingLoading: Boolean = false,
    // Request to open the pending review dialog; a new tick triggers it again
    val pendingConfirmed: Boolean = false,
    val pendingOpenTick: Long = 0L,
    // App shell: month loader and week view
    val allTabData: Map<String, DayData> = emptyMap(),
    val weekYear: Int = LocalDate.now().get(WeekFields.ISO.weekBasedYear()),
    val weekOfYear: Int = LocalDate.now().get(WeekFields.ISO.weekOfWeekBasedYear()),
)
