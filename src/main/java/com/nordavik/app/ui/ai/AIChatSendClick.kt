/*
 * Wraps the chat screen's input, message list, coroutine scope, view model, default date and
 * sending and memory-count states into a no-argument click handler. On each call it passes all of
 * them to aiChatScreenSend.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.nordavik.app.viewmodel.CalendarViewModel
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

internal class AIChatSendClick(
    private val inputState: MutableState<String>,
    private val messages: SnapshotStateList<ChatMsg>,
    private val scope: CoroutineScope,
    private val viewModel: CalendarViewModel,
    private val defaultDate: LocalDate,
    private val sendingState: MutableState<Boolean>,
    private val memoryCountState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The last argument is read from inputState when clicked, not when built, so each click
        // sends whatever text the field holds at that moment.
        aiChatScreenSend(messages, scope, viewModel, defaultDate, sendingState, inputState, memoryCountState, inputState.value)
    }
}
