/*
 * Sets the shared preview index to -1, below any index the preview button stores.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class ClearPreviewIndex(
    private val queuePreviewIndex: MutableState<Int>
) : (() -> Unit) {
    override fun invoke() {
        queuePreviewIndex.value = -1
    }
}
