/*
 * Passes the show-company switch state to the calendar view model and fits any (Boolean) -> Unit
 * slot.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/** MainApp：showCompany Toggle 回调 - 设置是否显示公司 */
internal class ShowCompanyToggle(private val calendarViewModel: CalendarViewModel) :
    (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    calendarViewModel.setShowCompany(it)
  }
}
