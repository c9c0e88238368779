/*
 * Composable row content that shows one of two fixed one-line labels, chosen only by isTodo.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** 确认转换按钮文字 */
internal class DayConvertButtonText(
    private val isTodo: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The RowScope receiver comes into scope here, though Text uses none of its modifiers.
        with(scope) {
            Text(if (isTodo) "\u2705 \u8bbe\u4e3a\u5f85\u529e" else "\u2705 \u8bbe\u4e3a\u65e5\u7a0b", maxLines = 1)
        }
    }
}
