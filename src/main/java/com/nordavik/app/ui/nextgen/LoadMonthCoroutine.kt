/*
 * Fetches one month of day records and turns them into per-date summaries, which are merged into
 * the view model's month flows under yearMonth. A failed response, a null body or any exception
 * leaves those flows untouched.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.DayData
import com.nordavik.app.ui.nextgen.NextGenDataViewModel.MonthDay
import kotlinx.coroutines.flow.update
import java.time.LocalDate
import java.time.YearMonth

private class LoadMonthCoroutine(
    private val year: Int,
    private val month: Int,
    private val token: String,
    private val viewModel: NextGenDataViewModel,
    private val yearMonth: YearMonth,
) {
    suspend fun execute() {
        try {
            val resp = ApiClient.api.getMonthData(year, month, "Bearer $token")
            val body = resp.body()
            if (!resp.isSuccessful || body == null) return
            val monthDays = LinkedHashMap<LocalDate, MonthDay>()
            val rawDays = LinkedHashMap<LocalDate, DayData>()
            val counts = LinkedHashMap<LocalDate, Int>()
            for ((dk, dayData) in body) {
                // Keys that are not ISO dates are skipped
                val date = runCatching { LocalDate.parse(dk) }.getOrNull() ?: continue
                val company = dayData.company?.size ?: 0
                val personal = dayData.personal?.size ?: 0
                val chat = dayData.chat?.size ?: 0
                val customTotal = dayData.customData?.values?.sumOf { it.size } ?: 0
                // For example, 2 company, 1 personal, 0 chat and custom lists of sizes 3 and 1
                // give tot 7, stored as MonthDay(2, 1, 7).
                val tot = company + personal + chat + customTotal
                monthDays[date] = MonthDay(company, personal, tot)
                rawDays[date] = dayData
                // Days with no entries stay in monthDays and rawDays but are left out of counts.
                if (tot > 0) counts[date] = tot
            }
            viewModel._monthData.update { it + (yearMonth to monthDays) }
            viewModel._monthRawData.update { it + (yearMonth to rawDays) }
            // Counts replace the whole map only when the loaded month is the current one.
            if (yearMonth == YearMonth.now()) viewModel._monthCounts.value = counts
        } catch (e: Exception) {}
    }
}
