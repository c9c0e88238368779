/*
 * Carries out a confirmed media cleanup for one mode and value, then shows the result message as a
 * toast.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

import kotlin.Pair

class CleanupMediaAction(
    private val mode: String,
    private val value: String,
    private val calendarViewModel: CalendarViewModel,
    private val cleanupMediaConfirm: androidx.compose.runtime.MutableState<Pair<String, String>?>
) : () -> Unit {
    override fun invoke() {
        cleanupMediaConfirm.value = null
        // Each message the callback receives goes to the view model's toast through a new
        // ShowToast.
        calendarViewModel.cleanupUserMedia(mode, value) {
            ShowToast(calendarViewModel)(it)
        }
    }
}
