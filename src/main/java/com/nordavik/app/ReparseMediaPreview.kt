/*
 * Forwards edited preview text to the view model's reparseMediaPreview, as a one-argument
 * callback.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class ReparseMediaPreview(
    private val calendarViewModel: CalendarViewModel
) : (String) -> Unit {
    override fun invoke(newText: String) {
        calendarViewModel.reparseMediaPreview(newText)
    }
}
