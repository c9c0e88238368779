/*
 * Sort key for personal items: the summary, else the text, else an empty string.
 */
package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem

internal object DayViewPersonalSummaryOrText : (WorkItem) -> Comparable<*> {
    override fun invoke(it: WorkItem): Comparable<*> = (it.summary ?: it.text ?: "")
}
