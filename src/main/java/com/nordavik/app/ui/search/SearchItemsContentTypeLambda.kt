package com.nordavik.app.ui.search

import com.nordavik.app.data.model.SearchResult

/** items 的 contentType 函数，按下标取出 item 后交给 contentType。 */
class SearchItemsContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<SearchResult>,
) : Function1<Int, Any?> {
    /**
     * Maps a lazy-list index to its item. index must be below items.size, otherwise get throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
