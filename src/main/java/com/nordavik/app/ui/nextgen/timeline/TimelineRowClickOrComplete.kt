/*
 * Row tap action that passes the item to onItemClick when one is given, and otherwise runs
 * onComplete.
 */
package com.nordavik.app.ui.nextgen.timeline

internal class TimelineRowClickOrComplete(
    private val onItemClick: ((WorkCardItem) -> Unit)?,
    private val item: WorkCardItem,
    private val onComplete: () -> Unit
) : () -> Unit {

    override fun invoke() {
        if (onItemClick != null) {
            onItemClick.invoke(item)
        } else {
            onComplete()
        }
    }
}
