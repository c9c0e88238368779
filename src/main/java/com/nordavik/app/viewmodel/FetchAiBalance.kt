/*
 * Gets the balance text for the given key by delegating to localDeepSeekBalance.
 */
package com.nordavik.app.viewmodel

internal suspend fun CalendarViewModel.fetchAiBalance(localKey: String): String {
    return localDeepSeekBalance(localKey)
}
