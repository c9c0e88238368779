/*
 * Maps an index to the key the supplied function gives for that list item.
 */
package com.nordavik.app.ui.ai

internal class AIChatItemsKeyLambda(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = this.key.invoke(this.items[index])
}
