package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem
import kotlin.jvm.internal.Lambda

internal object DayViewPersonalStartTime : Lambda<Comparable<*>>(1), Function1<WorkItem, Comparable<*>> {
    /**
     * A null start time yields the empty string, so the key is never null.
     */
    override fun invoke(it: WorkItem): Comparable<*> = (it.startTime ?: "")
}
