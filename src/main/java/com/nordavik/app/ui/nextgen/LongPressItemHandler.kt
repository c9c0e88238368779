/*
 * Callback that stores a long-pressed timeline card in a shared Compose state, so anything reading
 * that state recomposes with the card.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

internal class LongPressItemHandler(private val longPressItem: androidx.compose.runtime.MutableState<com.nordavik.app.ui.nextgen.timeline.WorkCardItem?>) :
    Function1<com.nordavik.app.ui.nextgen.timeline.WorkCardItem, Unit> {
    override fun invoke(item: WorkCardItem) {
        longPressItem.value = item
    }
}
