/*
 * A key function that returns null for every item, whatever it receives.
 */
package com.nordavik.app.ui.ai

internal object AIChatItemsNullKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
