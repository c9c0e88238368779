/*
 * Assigns the given key to the view model's aiCustomApiKey as is.
 */
package com.nordavik.app.viewmodel

internal fun CalendarViewModel.applyAiCustomApiKey(apiKey: String) {
    aiCustomApiKey = apiKey
}
