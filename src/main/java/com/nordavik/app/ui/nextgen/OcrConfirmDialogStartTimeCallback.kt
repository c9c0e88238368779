/*
 * A callback that writes each new start-time string into the shared Compose state.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

internal class OcrConfirmDialogStartTimeCallback(
    val startTimeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(startTime: String) {
        startTimeState.value = startTime
    }
}
