/*
 * Adapts a key function of index and item into a key lookup by index alone.
 */
package com.nordavik.app.ui.nextgen.timeline

class ItemKeyLambda(
    private val key: (index: Int, item:WorkCardItem) -> Any,
    private val items: List<WorkCardItem>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(index, items[index])
}
