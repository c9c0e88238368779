package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem

// Items without a parsable start time sort last
internal object DayViewPersonalStartMinutes : (WorkItem) -> Comparable<*> {
    /**
     * Returns an Int key; compare it only with keys from this same selector.
     */
    override fun invoke(it: WorkItem): Comparable<*> = (it.startTime.resolveTimeMinutes() ?: Int.MAX_VALUE)
}
