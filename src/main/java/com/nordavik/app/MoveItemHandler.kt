/*
 * Forwards a source, an item uuid and a target to CalendarViewModel.moveItem in that argument
 * order.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class MoveItemHandler(private val calendarViewModel: CalendarViewModel) : (String, String, String) -> Unit {
    override fun invoke(src: String, uuid: String, tgt: String) {
        calendarViewModel.moveItem(src, uuid, tgt)
    }
}
