/*
 * Same filter as ShowNonBlankMessage: empty or all-whitespace messages never reach
 * CalendarViewModel.showToast.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class ShowNonBlankToast(private val calendarViewModel: CalendarViewModel) : (String) -> Unit {
    override fun invoke(msg: String) {
        if (msg.isNotBlank()) calendarViewModel.showToast(msg)
    }
}
