/*
 * Turns a key function over indexed items into a lookup by row position, so the key can use the
 * carried index.
 */
package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem
import kotlin.collections.IndexedValue
import kotlin.jvm.internal.Lambda

internal class DayViewItemKey(
    private val key: (IndexedValue<WorkItem>) -> Any,
    private val items: List<IndexedValue<WorkItem>>
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(it: Int): Any = key(items[it])
}
