/*
 * Turns the view model's showToast into a (String) -> Unit callback for message handlers.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class ShowToast(private val calendarViewModel: CalendarViewModel) : (String) -> Unit {
    override fun invoke(msg: String) {
        calendarViewModel.showToast(msg)
    }
}
