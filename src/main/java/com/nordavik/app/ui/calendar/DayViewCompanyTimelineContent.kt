/*
 * Composes one row of the company timeline list. It resolves the row position to an item and its
 * carried index, reports the highlighted entry, and draws a WorkItemTimelineItem whose edit and
 * menu handlers write into the shared dialog and menu states. Unlike the card row, it passes no
 * highlight flag to the drawn item.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate
import kotlin.collections.IndexedValue

/**
 * Row content for the company timeline list; the LazyItemScope argument is never read, only the row
 * position.
 */
internal class DayViewCompanyTimelineContent(
    private val items: List<IndexedValue<WorkItem>>,
    private val highlightDate: String?,
    private val date: LocalDate,
    private val highlightSection: String,
    private val highlightIndex: Int,
    private val onHighlightShown: (() -> Unit)?,
    private val filteredCompany: List<WorkItem>,
    private val editDialogItem: MutableState<Triple<String, String, WorkItem>?>,
    private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The scope parameter is ignored; only this lookup by position matters.
        val (origIndex, item) = items[index]
        // Notify as soon as the highlighted company entry is composed
        if (highlightDate == date.toString() && highlightSection == "company" && highlightIndex == origIndex) {
            onHighlightShown?.invoke()
        }
        // First and last are decided by the carried index against filteredCompany, not by row
        // position. With three items carrying indexes 0 to 2 and filteredCompany holding three
        // items, index 0 gets isFirst and index 2 gets isLast.
        WorkItemTimelineItem(
            item = item,
            isFirst = origIndex == 0,
            isLast = origIndex == filteredCompany.lastIndex,
            onEdit = EditCompanyTimelineItemOpen(item, editDialogItem),
            onMenu = CompanyTimelineItemMenuOpen(item, workItemMenu)
        )
    }
}
