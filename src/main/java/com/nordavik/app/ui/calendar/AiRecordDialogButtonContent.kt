/*
 * Supplies a button's row content: a small progress spinner while isRecording is true, otherwise
 * the submit label. The flag is fixed when the object is built, so the caller needs a new instance
 * to switch between the two.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// submit 按钮 content lambda
internal class AiRecordDialogButtonContent(
    private val isRecording: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Runs the body with the RowScope as receiver, so the children are emitted into the
        // button's row.
        scope.run {
            if (isRecording) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp
                )
            } else {
                Text("提交")
            }
        }
    }
}
