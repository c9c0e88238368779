/*
 * Draws a fixed cancel label in subColor; as a composable function of RowScope it fits a
 * row-scoped content slot such as a button's.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class AiProfileCancelButtonText(
    private val subColor: Color,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The scope argument is unused, so only subColor changes the output.
        Text("取消", color = subColor)
    }
}
