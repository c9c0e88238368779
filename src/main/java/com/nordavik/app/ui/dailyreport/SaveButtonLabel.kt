/*
 * Builds the save button's content inside a Row. While savingUrl is true, a 16 dp spinner and an 8
 * dp gap come before the fixed label, so the button shows progress during a save.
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

private class SaveButtonLabel(private val savingUrl: MutableState<Boolean>) {
    @Composable
    fun RowScope.invoke() {
        // Reading the MutableState here makes the label recompose each time the flag flips.
        if (savingUrl.value) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text("💾 保存文档链接 + Token")
    }
}
