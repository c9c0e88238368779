/*
 * Key function that ignores its argument and always returns null.
 */
package com.nordavik.app.ui.calendar

import kotlin.jvm.internal.Lambda

internal object DayViewNullKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
