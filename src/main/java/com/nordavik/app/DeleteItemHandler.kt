/*
 * Forwards an item type and uuid unchanged to CalendarViewModel.deleteItem when invoked.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class DeleteItemHandler(private val calendarViewModel: CalendarViewModel) : (String, String) -> Unit {
    override fun invoke(type: String, uuid: String) {
        calendarViewModel.deleteItem(type, uuid)
    }
}
