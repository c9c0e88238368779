/*
 * Adapts AiRecordSheet into composable content that takes an AnimatedVisibilityScope, so the sheet
 * can go where animated-visibility content is expected. On each composition every constructor
 * value is forwarded to AiRecordSheet, and the scope itself is ignored.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

class AiRecordOverlaySheetContent(
    private val state: AiRecordState,
    private val isDark: Boolean,
    private val startStructuring: (String) -> Unit,
    private val onVoiceRecord: (String, (String) -> Unit) -> Unit,
    private val onRequestMicPermission: () -> Unit,
    private val onPickImage: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onConfirm: (WorkCardItem) -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Arguments are passed by position. onRequestMicPermission, onPickImage and onDismiss
        // share the type () -> Unit, so reordering them would compile but wire the wrong actions.
        AiRecordSheet(
            state,
            isDark,
            startStructuring,
            onVoiceRecord,
            onRequestMicPermission,
            onPickImage,
            onDismiss,
            onConfirm,
        )
    }
}
