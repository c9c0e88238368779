/*
 * Returns the view model's custom AI API key, or null.
 */
package com.nordavik.app.viewmodel

internal class LoadMyApiKeyAction(val viewModel: CalendarViewModel) {
    suspend fun run(): String? = viewModel.aiCustomApiKey
}
