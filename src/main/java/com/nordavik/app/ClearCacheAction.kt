/*
 * A no-argument function object whose invoke only calls clearCache on the view model.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class ClearCacheAction(
    private val calendarViewModel: CalendarViewModel
) : () -> Unit {
    override fun invoke() {
        calendarViewModel.clearCache()
    }
}
