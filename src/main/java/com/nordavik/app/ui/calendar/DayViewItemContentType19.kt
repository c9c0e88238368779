/*
 * Returns whatever the supplied contentType function gives for items[index].
 */
package com.nordavik.app.ui.calendar

class DayViewItemContentType19(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
