/*
 * Maps an index to contentType applied to items[index]; an index outside the list throws from get.
 */
package com.nordavik.app.ui.settings

class ItemContentTypeLambda(contentType: (Any?) -> Any?, items: List<Any?>) : (Int) -> Any? {
    private val contentType: (Any?) -> Any? = contentType
    private val items: List<Any?> = items

    override operator fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
