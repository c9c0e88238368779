/*
 * Renders one personal work item of a lazy list as a card, decides whether it is the highlighted
 * entry, and binds its edit and menu actions to two shared dialog states. Each element is an
 * IndexedValue, and its index i, not the lazy index, is what the highlight test and the card use.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate

class DayViewPersonalCardContent(
    private val items: List<*>,
    private val highlightDate: String?,
    private val date: LocalDate,
    private val highlightSection: String?,
    private val highlightIndex: Int,
    private val onHighlightShown: (() -> Unit)?,
    private val editDialogItemState: MutableState<Triple<String, String, WorkItem>?>,
    private val workItemMenuState: MutableState<Triple<String, String, WorkItem>?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val (i, item) = items[index] as IndexedValue<WorkItem>
        // All three must match: the date's string form, the section "personal" and i;
        // highlightIndex 2 highlights the element carrying i = 2 even when it sits at lazy index
        // 0.
        val highlighted = highlightDate == date.toString() && highlightSection == "personal" && highlightIndex == i
        // Reports the highlighted entry as soon as it is composed.
        if (highlighted) onHighlightShown?.invoke()
        // The edit and menu actions are built from this item and the shared states, and i goes to
        // the card with the highlight flag.
        WorkItemCard(item, "personal", i, highlighted, EditPersonalCardItemOpen(item, editDialogItemState), PersonalCardItemMenuOpen(item, workItemMenuState))
    }

}
