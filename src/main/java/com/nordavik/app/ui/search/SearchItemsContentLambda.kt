/*
 * Renders the search-result row for one list position and passes it the current keyword and a
 * click handler.
 */
package com.nordavik.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.SearchResult
import kotlin.Unit

/** items 的 item content lambda。 */
class SearchItemsContentLambda(
    private val items: List<SearchResult>,
    private val onResultClick: Function4<String, String, Int, String, Unit>,
    private val keyword: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the LazyColumn items call and must lie in 0 until items.size.
        val result = items[index]
        // Reading keyword.value here makes every row recompose when the keyword changes.
        val currentKeyword = keyword.value
        // The click handler is remembered with result and onResultClick as keys, so it is rebuilt
        // only when either one changes.
        SearchResultRow(
            result = result,
            keyword = currentKeyword,
            onClick =
                androidx.compose.runtime.remember(result, onResultClick) {
                    SearchResultClickLambda(result, onResultClick)
                },
        )
    }
}
