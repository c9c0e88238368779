/*
 * Adapts a five-string callback into a CalendarViewModel.addItem call, then passes the shared
 * auto-scroll state to triggerScroll with the target "top".
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState
import com.nordavik.app.viewmodel.CalendarViewModel

class AddItemHandler(private val calendarViewModel: CalendarViewModel, private val autoScrollState: MutableState<Pair<String, Int>?>) :
    (String, String, String, String, String) -> Unit {
    override fun invoke(type: String, text: String, location: String, startTime: String, endTime: String) {
        calendarViewModel.addItem(type, text, location, startTime, endTime)
        // Runs only after addItem returns, so the scroll request follows the insertion.
        triggerScroll(autoScrollState, "top")
    }
}
