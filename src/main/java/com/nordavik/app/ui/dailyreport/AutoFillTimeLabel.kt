/*
 * A composable label that shows a clock emoji followed by the auto-fill time, which it reads
 * through getAutoFillTime from the shared state.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class AutoFillTimeLabel(
    private val autoFillTime: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("🕐 ${getAutoFillTime(autoFillTime)}")
    }
}
