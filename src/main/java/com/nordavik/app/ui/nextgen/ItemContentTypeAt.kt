package com.nordavik.app.ui.nextgen

/** Compose reuse type for the item at index [i]. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The type comes from the item, so it follows the item when positions shift.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
