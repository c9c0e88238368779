package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

private class SetShowChatCallback(
    private val calendarViewModel: CalendarViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        calendarViewModel.setShowChat(value)
    }
}
