/*
 * Wraps the view model's cancelMediaRecord call as a no-argument callback.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class CancelMediaRecord(
    private val calendarViewModel: CalendarViewModel
) : () -> Unit {
    override fun invoke() {
        calendarViewModel.cancelMediaRecord()
    }
}
