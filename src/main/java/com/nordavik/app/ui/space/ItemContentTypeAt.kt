/*
 * Adapts an item-based content-type function into a lookup by index in a fixed list.
 */
package com.nordavik.app.ui.space

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
