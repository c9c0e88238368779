/*
 * Orders work cards by ascending startTime; equal start times compare as 0, so a stable sort keeps
 * their existing order.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

private class ItemsInRangeComparator<T> : Comparator<WorkCardItem> {
    override fun compare(first: WorkCardItem, second: WorkCardItem): Int {
        return compareValues(first.startTime, second.startTime)
    }
}
