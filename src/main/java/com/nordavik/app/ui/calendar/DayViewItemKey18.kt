/*
 * Produces the lazy-list key for an index by applying key to items[index].
 */
package com.nordavik.app.ui.calendar

class DayViewItemKey18(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
