/*
 * Maps an index to the key of items[index] through key; an out-of-range index throws.
 */
package com.nordavik.app.ui.settings

class ItemKeyLambda(key: (Any?) -> Any?, items: List<Any?>) : (Int) -> Any? {
    private val items: List<Any?> = items
    private val key: (Any?) -> Any? = key

    override operator fun invoke(index: Int): Any? {
        return this.key.invoke(this.items.get(index))
    }
}
