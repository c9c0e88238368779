/*
 * Turns a content-type function over indexed items into a lookup by row position. A position
 * outside items throws.
 */
package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem
import kotlin.collections.IndexedValue
import kotlin.jvm.internal.Lambda

internal class DayViewItemContentType(
    private val contentType: (IndexedValue<WorkItem>) -> Any?,
    private val items: List<IndexedValue<WorkItem>>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
