/*
 * Maps a list index to the key of the item at that index.
 */
package com.nordavik.app.ui.space

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(it: Int): Any {
        return key(items[it])
    }
}
