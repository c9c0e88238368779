/*
 * A zero-argument callback that passes its stored item to cb.
 */
package com.nordavik.app.ui.nextgen.timeline

internal class TimelineRowItemCallback(
    private val cb: (WorkCardItem) -> Unit,
    private val item: WorkCardItem
) : () -> Unit {

    override fun invoke() {
        cb(item)
    }
}
