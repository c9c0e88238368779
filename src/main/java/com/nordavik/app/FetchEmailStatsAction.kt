/*
 * Exposes the email-stats refresh as a function value, forwarding the caller's (Boolean, String)
 * result callback unchanged.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/** MainApp：fetchEmailStats 回调 - 刷新邮箱统计数据 */
internal class FetchEmailStatsAction(private val calendarViewModel: CalendarViewModel) : Function1<(Boolean, String) -> Unit, Unit> {
  override fun invoke(it: (Boolean, String) -> Unit) {
    calendarViewModel.fetchEmailStats(it)
  }
}
