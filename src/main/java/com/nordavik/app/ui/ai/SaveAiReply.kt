/*
 * Passes the reply to saveAiChatMessage tagged "ai", suspending until that call returns.
 */
package com.nordavik.app.ui.ai

import com.nordavik.app.viewmodel.CalendarViewModel

suspend fun saveAiReply(viewModel: CalendarViewModel, reply: String) {
    viewModel.saveAiChatMessage("ai", reply)
}
