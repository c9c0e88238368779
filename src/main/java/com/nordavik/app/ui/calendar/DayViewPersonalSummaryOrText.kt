package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem
import kotlin.jvm.internal.Lambda

internal object DayViewPersonalSummaryOrText : Lambda<Comparable<*>>(1), Function1<WorkItem, Comparable<*>> {
    /**
     * Summary is preferred over text; both null gives the empty string.
     */
    override fun invoke(it: WorkItem): Comparable<*> = (it.summary ?: it.text ?: "")
}
