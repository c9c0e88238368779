/*
 * No-argument callback that calls CalendarViewModel.refreshDayDigest each time it is invoked.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class RefreshDayDigestAction(private val calendarViewModel: CalendarViewModel) : () -> Unit {
    override fun invoke() {
        calendarViewModel.refreshDayDigest()
    }
}
