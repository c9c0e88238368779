package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportPreviewItem

internal class PreviewSelectAll(
    private val items: List<DailyReportPreviewItem>,
    private val previewSelected: MutableState<Set<String>>,
) : Function0<Unit> {
    // Clears the selection if every item is selected, otherwise selects every dated item.
    override fun invoke() {
        // Only sizes are compared. With null or repeated dates, a full selection is smaller than
        // items, so this selects again instead of clearing.
        previewSelected.value = if (previewSelected.value.size == items.size) emptySet() else items.mapNotNull { it.date }.toSet()
    }
}
