/*
 * Fills the results LazyColumn with a count header, one row per result, and then a bottom spacer,
 * in that order. The header and the rows share one state, keyword and onResultClick.
 */
package com.nordavik.app.ui.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.nordavik.app.data.model.SearchResult
import kotlin.Unit

/** LazyColumn 的 DSL 内容 lambda。 */
internal class SearchLazyColumnLambda(
    private val state: State<SearchUiState>,
    private val onResultClick: Function4<String, String, Int, String, Unit>,
    private val keyword: MutableState<String>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(
            key = null,
            contentType = null,
            content = { SearchCountHeaderLambda(state)(this) },
        )
        // The result list is read once per call, so the count, the contentType lookup and the row
        // content all index the same list.
        val items: List<SearchResult> = state.value.results
        // No keys are given, so rows are tracked by position. SearchItemsNullContentType gives
        // every row a content type of null.
        lazyColumn.items(
            count = items.size,
            key = null,
            contentType = SearchItemsContentTypeLambda(SearchItemsNullContentType, items),
            itemContent = { SearchItemsContentLambda(items, onResultClick, keyword)(this, it) },
        )
        lazyColumn.item(
            key = null,
            contentType = null,
            content = SearchScreenSlots.bottomSpacer,
        )
    }
}
