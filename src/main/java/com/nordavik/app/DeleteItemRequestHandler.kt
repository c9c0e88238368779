/*
 * Forwards a type and uuid to CalendarViewModel.deleteItem exactly as DeleteItemHandler does, with
 * no confirmation step.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class DeleteItemRequestHandler(private val calendarViewModel: CalendarViewModel) : (String, String) -> Unit {
    override fun invoke(type: String, uuid: String) {
        calendarViewModel.deleteItem(type, uuid)
    }
}
