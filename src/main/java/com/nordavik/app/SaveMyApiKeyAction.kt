/*
 * Forwards an API key and its (Boolean, String) result callback to the calendar view model for
 * saving.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/** MainApp：saveMyApiKey 回调 - 保存用户 API Key */
internal class SaveMyApiKeyAction(private val calendarViewModel: CalendarViewModel) : Function2<String, (Boolean, String) -> Unit, Unit> {
  override fun invoke(key: String, cb: (Boolean, String) -> Unit) {
    calendarViewModel.saveMyApiKey(key, cb)
  }
}
