/*
 * A no-argument function value that asks the calendar view model to load the AI balance.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/** MainApp：loadAiBalance 回调 - 加载AI余额 */
internal class LoadAiBalanceAction(private val calendarViewModel: CalendarViewModel) : Function0<Unit> {
  override fun invoke() {
    calendarViewModel.loadAiBalance()
  }
}
