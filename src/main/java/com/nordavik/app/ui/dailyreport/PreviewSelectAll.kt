package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportPreviewItem

internal class PreviewSelectAll(
    private val items: List<DailyReportPreviewItem>,
    private val previewSelected: MutableState<Set<String>>,
) : Function0<Unit> {
    // Clears the selection if every item is selected, otherwise selects every dated item.
    override fun invoke() {
        // "Every item" means every date the items carry, so undated or repeated dates still let
        // a full selection clear.
        val all = items.mapNotNull { it.date }.toSet()
        previewSelected.value = if (previewSelected.value == all) emptySet() else all
    }
}
