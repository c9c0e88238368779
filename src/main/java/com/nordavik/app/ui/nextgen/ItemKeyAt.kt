package com.nordavik.app.ui.nextgen

/** Stable key for the item at index [i]. */
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; the key comes from the item, not
     * its position.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
