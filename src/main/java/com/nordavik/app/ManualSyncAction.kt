/*
 * A no-argument function object whose invoke only calls manualSync on the view model.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class ManualSyncAction(
    private val calendarViewModel: CalendarViewModel
) : () -> Unit {
    override fun invoke() {
        calendarViewModel.manualSync()
    }
}
