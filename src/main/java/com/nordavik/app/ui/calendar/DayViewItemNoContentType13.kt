/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.nordavik.app.ui.calendar

object DayViewItemNoContentType13 : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
