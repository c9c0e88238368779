/*
 * Composes one row of the company card list. It looks up the item for the lazy row position,
 * checks whether it is the highlighted company entry for this date, and builds a WorkItemCard. The
 * card's edit and menu handlers write into the shared dialog and menu states.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate
import kotlin.collections.IndexedValue

internal class DayViewCompanyCardContent(
    private val items: List<IndexedValue<WorkItem>>,
    private val highlightDate: String?,
    private val date: LocalDate,
    private val highlightSection: String,
    private val highlightIndex: Int,
    private val onHighlightShown: (() -> Unit)?,
    private val editDialogItem: MutableState<Triple<String, String, WorkItem>?>,
    private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index carried in each pair, not the row position, is used for highlighting and the
        // card index, so both keep following the item when the row order differs.
        val (origIndex, item) = items[index]
        // All three must match: the date's ISO text, the "company" section and the carried index.
        val shouldHighlight = highlightDate == date.toString() &&
            highlightSection == "company" && highlightIndex == origIndex
        // This runs during composition, so it can fire again on each recomposition while the
        // highlight still matches.
        if (shouldHighlight) onHighlightShown?.invoke()
        WorkItemCard(
            item = item,
            section = "company",
            index = origIndex,
            isHighlighted = shouldHighlight,
            onEdit = EditCompanyCardItemOpen(item, editDialogItem),
            onMenu = CompanyCardItemMenuOpen(item, workItemMenu)
        )
    }
}
