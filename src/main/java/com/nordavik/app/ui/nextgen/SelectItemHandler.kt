/*
 * Callback that writes a tapped timeline card into the shared selected-item state, so observers
 * recompose with it.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

internal class SelectItemHandler(private val selectedItem: androidx.compose.runtime.MutableState<com.nordavik.app.ui.nextgen.timeline.WorkCardItem?>) :
    Function1<com.nordavik.app.ui.nextgen.timeline.WorkCardItem, Unit> {
    override fun invoke(item: WorkCardItem) {
        selectedItem.value = item
    }
}
