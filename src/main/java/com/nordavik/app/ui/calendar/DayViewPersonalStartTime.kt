/*
 * Sort key for personal items: the raw start time, with null treated as an empty string that sorts
 * first.
 */
package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem

internal object DayViewPersonalStartTime : (WorkItem) -> Comparable<*> {
    override fun invoke(it: WorkItem): Comparable<*> = (it.startTime ?: "")
}
