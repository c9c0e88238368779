/*
 * A no-argument function object that only calls refreshStorage on the view model.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class RefreshStorageAction(
    private val calendarViewModel: CalendarViewModel
) : () -> Unit {
    override fun invoke() {
        calendarViewModel.refreshStorage()
    }
}
