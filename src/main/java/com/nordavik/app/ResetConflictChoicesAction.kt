/*
 * Adapts resetConflictChoices on the view model to a plain no-argument function type for callers.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class ResetConflictChoicesAction(
    private val calendarViewModel: CalendarViewModel
) : () -> Unit {
    override fun invoke() {
        calendarViewModel.resetConflictChoices()
    }
}
