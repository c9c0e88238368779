package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/** MainApp：useServerKey Toggle 回调 - 保存服务器 Key 开关 */
internal class UseServerKeyToggle(private val calendarViewModel: CalendarViewModel) :
    (Boolean) -> Unit {
  /**
   * The new switch state goes straight to saveUseServerKey, unchanged.
   */
  override fun invoke(it: Boolean) {
    calendarViewModel.saveUseServerKey(it)
  }
}
