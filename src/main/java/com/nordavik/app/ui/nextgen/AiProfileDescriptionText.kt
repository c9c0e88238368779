/*
 * Draws a fixed multi-line profile text in subColor as a parameterless composable, and reads no
 * state.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class AiProfileDescriptionText(
    private val subColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The embedded line breaks split the text into three lines.
        Text("职业：信号系统集成\n项目：B1线…\n偏好…", color = subColor)
    }
}
