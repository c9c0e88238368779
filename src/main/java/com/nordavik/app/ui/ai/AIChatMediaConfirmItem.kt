/*
 * Renders the pending media confirmation as a MediaConfirmCard inside a lazy list item. Each of
 * the three optional callbacks is wrapped in an adapter that does nothing when the callback is
 * null. Each adapter is remembered with its callback as the key, so it is rebuilt only when that
 * callback instance changes.
 */
package com.nordavik.app.ui.ai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.nordavik.app.viewmodel.PendingMediaConfirm

internal class AIChatMediaConfirmItem(
    private val pendingMediaConfirm: PendingMediaConfirm,
    private val onConfirmMedia: ((String, String, String, String) -> Unit)?,
    private val onCancelMedia: (() -> Unit)?,
    private val onReparsePreview: ((String) -> Unit)?,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
    ) {
        // The confirm adapter swaps the last two arguments before calling onConfirmMedia.
        val confirmAdapter = remember(onConfirmMedia) { AIChatMediaConfirmAdapter(onConfirmMedia) }
        val cancelAdapter = remember(onCancelMedia) { AIChatCancelMediaAdapter(onCancelMedia) }
        val reparseAdapter = remember(onReparsePreview) { AIChatReparseAdapter(onReparsePreview) }
        MediaConfirmCard(
            confirm = pendingMediaConfirm,
            onConfirm = confirmAdapter,
            onCancel = cancelAdapter,
            onReparseText = reparseAdapter,
        )
    }
}
