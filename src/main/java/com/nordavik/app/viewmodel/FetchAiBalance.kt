package com.nordavik.app.viewmodel

/**
 * Uses the given key directly, with no Bearer prefix added.
 */
private suspend fun CalendarViewModel.fetchAiBalance(localKey: String): String {
    return localDeepSeekBalance(localKey)
}
