/*
 * Binds the chat screen's state to a one-argument send function. Each call hands the query to
 * aiChatScreenSend, together with the shared message list, scope, view model, default date, and
 * the sending, input and memory-count states.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.nordavik.app.viewmodel.CalendarViewModel
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

internal class AIChatSendLambda(
    private val messages: SnapshotStateList<ChatMsg>,
    private val scope: CoroutineScope,
    private val viewModel: CalendarViewModel,
    private val defaultDate: LocalDate,
    private val sending: MutableState<Boolean>,
    private val input: MutableState<String>,
    private val memoryCount: MutableState<Int>,
) : Function1<String, Unit> {
    override fun invoke(q: String) {
        aiChatScreenSend(messages, scope, viewModel, defaultDate, sending, input, memoryCount, q)
    }
}
