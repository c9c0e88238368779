package com.nordavik.app.viewmodel

import java.time.LocalDate

// Stores the current user (when given) and loads the current month.
internal suspend fun initialUserLoad(user: String, model: CalendarViewModel) {
    // A blank user leaves the cached current user unchanged.
    if (user.isNotBlank()) {
        model.cache.setCurrentUser(user)
    }
    model.loadMonthData(LocalDate.now().year, LocalDate.now().monthValue)
}
