/*
 * Suspend extension that returns the view model's aiCustomApiKey unchanged.
 */
package com.nordavik.app.viewmodel

internal suspend fun CalendarViewModel.aiLocalKey(): String {
    return aiCustomApiKey
}
