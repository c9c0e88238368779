package com.nordavik.app.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PreviewButtonLabel(
    private val previewSelected: MutableState<Set<String>>,
) {
    // Button content; shows the number of selected days when any are selected.
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading the state inside the composable makes the label recompose whenever the selection
        // changes.
        val selected = previewSelected.value
        Text(if (selected.isNotEmpty()) "📤 填写日报(${selected.size}天)" else "📤 填写日报")
    }
}
