/*
 * Loads one month of day data into the calendar UI state, first from local snapshots and then from
 * the server. Cached snapshots fill the state only when no month data is shown, which gives an
 * immediate offline view. A successful server response then overwrites that view, saves fresh
 * snapshots, recomputes per-day summaries and syncs the selected day's detail. Failures keep any
 * data already shown and set offline or error flags only when nothing is displayed.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.DayData
import com.nordavik.app.ui.calendar.DaySummary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class LoadMonthDataAction(
    private val forceRefresh: Boolean,
    private val vm: CalendarViewModel,
    private val year: Int,
    private val month: Int,
) {
    suspend fun run() {
        if (forceRefresh) {
            vm._uiState.value = vm._uiState.value.copy(isLoading = true)
            // Clearing monthData here makes the cache check below pass, so a forced refresh
            // redraws from snapshots before the network call.
            vm._uiState.value = vm._uiState.value.copy(monthData = emptyMap(), allTabData = emptyMap())
        }
        // Snapshot key prefix, for example year 2024 and month 3 give "2024-03".
        val prefix = "%04d-%02d".format(year, month)
        val cached = vm.cache.getMonthSnapshots(prefix)
        // Cached data is applied only to an empty view and never overwrites data already on
        // screen.
        if (cached.isNotEmpty() && (vm._uiState.value.monthData.isNullOrEmpty())) {
            val dayDataMap = mutableMapOf<String, DayData>()
            val summaryMap = mutableMapOf<String, DaySummary>()
            val now = System.currentTimeMillis()
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            cached.forEach { s ->
                vm.cache.snapshotToDayData(s)?.let {
                    dayDataMap[s.date] = it
                    summaryMap[s.date] = DaySummary(
                        it.company?.size ?: 0,
                        it.personal?.size ?: 0,
                        it.chat?.size ?: 0
                    )
                }
            }
            // If no snapshot converts, the state stays untouched and isLoading is left as set
            // above.
            if (dayDataMap.isNotEmpty()) {
                val sync = fmt.format(Date(now))
                vm._uiState.value = vm._uiState.value.copy(
                    isLoading = false,
                    monthData = dayDataMap,
                    daySummaries = summaryMap,
                    allTabData = dayDataMap,
                    lastSyncAt = sync,
                    isOffline = true,
                    cacheNotice = "📦 已从本地缓存加载"
                )
            }
        }

        try {
            // Without a token loading ends here, and the finally block still refreshes the cached
            // count.
            val token = vm.tokenManager.getToken() ?: run {
                vm._uiState.value = vm._uiState.value.copy(isLoading = false)
                return
            }
            val resp = ApiClient.api.getMonthData(year, month, "Bearer $token")
            if (resp.isSuccessful && resp.body() != null) {
                val raw = resp.body()!!
                // Server data is tagged "server" and saved keyed by date, so the next load can use
                // it offline.
                val enriched = vm.cache.buildMonthSnapshots(raw, "server")
                vm.cache.saveMonthSnapshots(enriched.associateBy { it.date })

                // Per-day counts, with company and personal items filtered by the active sources
                val summaryMap = raw.mapValues { (_, day) ->
                    DaySummary(
                        vm.filterBySource(day.company)?.size ?: 0,
                        vm.filterBySource(day.personal)?.size ?: 0,
                        day.chat?.size ?: 0
                    )
                }
                val now = System.currentTimeMillis()
                vm._uiState.value = vm._uiState.value.copy(
                    isLoading = false,
                    monthData = raw,
                    allTabData = raw,
                    daySummaries = summaryMap,
                    lastSyncTime = now,
                    lastSyncAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(now)),
                    nextSyncAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(now + 15 * 60 * 1000L)),
                    isOffline = false,
                    cacheNotice = null
                )

                // Sync selected date detail from month data
                val sel = vm._uiState.value.selectedDate
                // Day detail is replaced only when the selected date falls in this month and the
                // response has its string key, for example "2024-03-05".
                if (sel.year == year && sel.monthValue == month) {
                    val selKey = sel.toString()
                    if (raw.containsKey(selKey)) {
                        vm._uiState.value = vm._uiState.value.copy(dayData = raw[selKey])
                    }
                }
            } else if (vm._uiState.value.monthData.isNullOrEmpty()) {
                vm._uiState.value = vm._uiState.value.copy(isLoading = false, isOffline = true)
            }
        } catch (e: Exception) {
            // Exceptions surface as an error only when no month data is displayed.
            if (vm._uiState.value.monthData.isNullOrEmpty()) {
                vm._uiState.value = vm._uiState.value.copy(error = e.message, isLoading = false)
            }
        } finally {
            // This runs after success, failure and the early return for a missing token.
            vm.refreshCachedCount()
        }
    }
}
