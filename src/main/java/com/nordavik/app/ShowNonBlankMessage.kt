/*
 * Shows msg as a toast unless it is empty or whitespace only, so "  " is dropped.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class ShowNonBlankMessage(private val calendarViewModel: CalendarViewModel) : (String) -> Unit {
    override fun invoke(msg: String) {
        if (msg.isNotBlank()) calendarViewModel.showToast(msg)
    }
}
