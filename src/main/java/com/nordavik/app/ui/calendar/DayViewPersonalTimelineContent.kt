/*
 * Renders one personal work item of a lazy list as a timeline row and binds its edit and menu
 * actions to two shared dialog states. Each element is an IndexedValue whose index, not the lazy
 * index, drives the highlight test and the first and last flags.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate

class DayViewPersonalTimelineContent(
    private val items: List<*>,
    private val highlightDate: String?,
    private val date: LocalDate,
    private val highlightSection: String?,
    private val highlightIndex: Int,
    private val onHighlightShown: (() -> Unit)?,
    private val filteredPersonal: List<*>,
    private val editDialogItemState: MutableState<Triple<String, String, WorkItem>?>,
    private val workItemMenuState: MutableState<Triple<String, String, WorkItem>?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val (itemIndex, item) = items[index] as IndexedValue<WorkItem>
        // Reports the highlighted entry as soon as it is composed.
        if (highlightDate == date.toString() && highlightSection == "personal" && highlightIndex == itemIndex) onHighlightShown?.invoke()
        // The last flag compares itemIndex with filteredPersonal's last index: with four filtered
        // entries, itemIndex = 3 marks the final row.
        WorkItemTimelineItem(item, itemIndex == 0, itemIndex == filteredPersonal.lastIndex, EditPersonalTimelineItemOpen(item, editDialogItemState), PersonalTimelineItemMenuOpen(item, workItemMenuState))
    }

}
