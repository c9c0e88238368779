/*
 * Halves an Int by integer division, truncating toward zero, so 7 gives 3 and -7 gives -3.
 */
package com.nordavik.app.ui.nextgen.timeline

internal object TimelineRowHalf : (Int) -> Int {
    override fun invoke(value: Int): Int = value / 2
}
