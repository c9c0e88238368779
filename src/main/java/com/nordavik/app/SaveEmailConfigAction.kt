/*
 * Forwards the email configuration form's eight arguments, in the same order, to the view model's
 * save method.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/** MainApp：saveEmailConfig 回调 - 保存邮箱配置 */
internal class SaveEmailConfigAction(private val calendarViewModel: CalendarViewModel) :
    Function8<String, String, Int, String, Int?, String, String, (Boolean, String) -> Unit, Unit> {
  /**
   * interval is the only nullable parameter and is forwarded as is, and cb gets the (Boolean,
   * String) outcome.
   */
  override fun invoke(
      addr: String,
      srv: String,
      port: Int,
      pwd: String,
      interval: Int?,
      etype: String,
      autoImport: String,
      cb: (Boolean, String) -> Unit,
  ) {
    calendarViewModel.saveEmailConfig(addr, srv, port, pwd, interval, etype, autoImport, cb)
  }
}
