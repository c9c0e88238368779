/*
 * Refreshes the view model's holiday map from the holiday API when the cached copy is stale or a
 * reload is forced. It fetches three calendar years, merges them by date string, then stores the
 * JSON map and its timestamp together and publishes the map into the UI state. Any thrown error
 * ends the load silently.
 */
package com.nordavik.app.viewmodel

import com.google.gson.Gson
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.HolidayInfo
import java.time.LocalDate

internal suspend fun CalendarViewModel.loadHolidaysCoroutine(force: Boolean) {
    try {
        val now = System.currentTimeMillis()
        // A missing timestamp reads as 0, so the first call always fetches.
        val last = prefs.getLong("holiday_cache_ts", 0L)
        // Cached holidays are kept for 30 days unless the load is forced
        if (!force && now - last < 2592000000L) return

        val allHolidays = mutableMapOf<String, HolidayInfo>()
        val year = LocalDate.now().year
        // For current year Y this asks for Y-1, Y and Y+1; a year that throws is skipped and the
        // others still count.
        for (y in (year - 1)..(year + 1)) {
            try {
                val resp = ApiClient.api.getHolidays(y)
                if (resp.isSuccessful && resp.body() != null) {
                    resp.body()!!.holiday?.forEach { (_, info) ->
                        info.date?.let { d ->
                            info.name?.let { n ->
                                if (n.isNotBlank()) {
                                    // A later year overwrites an entry with the same date key, and
                                    // a null holiday flag counts as false.
                                    allHolidays[d] = HolidayInfo(n, info.holiday == true)
                                }
                            }
                        }
                    }
                }
            } catch (_: Exception) {}
        }

        // An empty result keeps the old cache and timestamp, so the next call fetches again.
        if (allHolidays.isNotEmpty()) {
            prefs.edit()
                .putString("holiday_cache", Gson().toJson(allHolidays))
                .putLong("holiday_cache_ts", now)
                .apply()
            _uiState.value = _uiState.value.copy(holidays = allHolidays)
        }
    } catch (_: Exception) {}
}
