/*
 * Builds the suggestions entry of a lazy list: a small label, then the shared suggestionChips list
 * split across two full-width rows. Each chip's click calls send with the timeline items, the
 * messages and input states, and that chip's text. The states held here are only passed on to send
 * and are not read here.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

/**
 * Content of the suggestions `item { ... }`: a "可以试试" label followed by two rows of
 * equally weighted chips — the first two suggestions, then the rest. Tapping a chip
 * sends its text.
 */
internal class SuggestionRowsItem(
    private val subColor: Color,
    private val timelineItems: List<WorkCardItem>,
    private val messages: MutableState<List<AiMessage>>,
    private val input: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(Modifier.height(NextGenDimens.sp1))
        Text(
            text = "可以试试",
            style = MaterialTheme.typography.labelSmall,
            color = subColor,
        )
        Spacer(Modifier.height(NextGenDimens.sp2))

        // Row 1
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp2),
            verticalAlignment = Alignment.Top,
        ) {
            // take(2) and the drop(2) below split one list, so every chip appears exactly once.
            // With two or fewer chips, the second row stays empty.
            for (s in suggestionChips.take(2)) {
                SuggestionChip(
                    text = s,
                    onClick = { send(timelineItems, messages, input, s) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        Spacer(Modifier.height(NextGenDimens.sp2))

        // Row 2
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp2),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on each chip shares the row equally among the chips that remain. For
            // example, five chips put three in this row, each taking a third of the width less the
            // sp2 gaps.
            for (s in suggestionChips.drop(2)) {
                SuggestionChip(
                    text = s,
                    onClick = { send(timelineItems, messages, input, s) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
