/*
 * Click callback that forwards its fixed string q to onQuickSend.
 */
package com.nordavik.app.ui.ai

internal class QuickSendClick(
    private val onQuickSend: (String) -> Unit,
    private val q: String,
) : () -> Unit {
    override fun invoke() = onQuickSend(q)
}
