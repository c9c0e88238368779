/*
 * Draws the label of the scheduled auto-fill save button, with a small spinner and gap before the
 * text while a save runs.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class AutoFillButtonLabel(
    private val savingAutoFill: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading savingAutoFill.value here subscribes this composable, so the spinner shows and
        // hides as soon as the flag flips.
        if (savingAutoFill.value) {
            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
        }
        Text("💾 保存定时自动填报设置")
    }
}
