package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * Adapts setShowChat to a (Boolean) -> Unit function, passing the flag unchanged to the view
 * model.
 */
internal class SetShowChatCallback(
    private val calendarViewModel: CalendarViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        calendarViewModel.setShowChat(value)
    }
}
