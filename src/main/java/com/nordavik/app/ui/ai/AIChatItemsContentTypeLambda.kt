/*
 * Maps an index to the content type of that list item, using the supplied function.
 */
package com.nordavik.app.ui.ai

internal class AIChatItemsContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = this.contentType.invoke(this.items[index])
}
