/*
 * Renders one tappable suggestion chip for a lazy list. Tapping it sends that suggestion through
 * aiChatScreenSend, together with the shared message list, coroutine scope, view model, default
 * date and the sending, input and memory-count states.
 */
package com.nordavik.app.ui.ai

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.viewmodel.CalendarViewModel
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

internal class SuggestionItem(
    private val suggestions: List<String>,
    private val messages: SnapshotStateList<ChatMsg>,
    private val scope: CoroutineScope,
    private val viewModel: CalendarViewModel,
    private val defaultDate: LocalDate,
    private val sendingState: MutableState<Boolean>,
    private val inputState: MutableState<String>,
    private val memoryCountState: MutableState<Int>
) {
    // Suggestion chip: tapping it sends the suggestion text as a chat message
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Valid indices are 0 until suggestions.size, and any other index makes this lookup throw
        // IndexOutOfBoundsException. The lazy list should therefore be built over this same list.
        val s = suggestions[index]
        // Giving Surface an onClick makes the whole rounded chip clickable, not just its text.
        Surface(
            onClick = {
            aiChatScreenSend(messages, scope, viewModel, defaultDate, sendingState, inputState, memoryCountState, s)
        },
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 1.dp
        ) { Text(s, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp)) }
    }
}
