/*
 * Forwards an item's edited summary, detail, location, start and end strings to the view model.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

internal class UpdateItemDetailAction(
    private val dataViewModel: NextGenDataViewModel
) : (WorkCardItem, String, String, String, String, String) -> Unit {
    override fun invoke(
        item: WorkCardItem,
        newSummary: String,
        newDetail: String,
        newLocation: String,
        newStart: String,
        newEnd: String
    ) {
        // The view model takes detail before summary, which is the reverse of invoke's parameter
        // order.
        dataViewModel.updateItemDetail(item, newDetail, newSummary, newLocation, newStart, newEnd)
    }
}
