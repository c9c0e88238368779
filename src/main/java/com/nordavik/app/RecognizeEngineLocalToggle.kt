/*
 * Passes the local recognition engine switch state to the calendar view model and fits any
 * (Boolean) -> Unit slot.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/** MainApp：recognizeEngineLocal Toggle 回调 - 设置本地识别引擎开关 */
internal class RecognizeEngineLocalToggle(private val calendarViewModel: CalendarViewModel) :
    (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    calendarViewModel.setRecognizeEngineLocal(it)
  }
}
