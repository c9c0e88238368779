package com.nordavik.app.ui.search

import com.nordavik.app.data.model.SearchResult

/** 把按下标取 key 转成按 item 取 key 的函数。 */
class SearchItemsKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<SearchResult>,
) : Function1<Int, Any?> {
    /**
     * index must be below items.size, otherwise get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
