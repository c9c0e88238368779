/*
 * Draws the result-count line above the search results, taking the count from the observed UI
 * state.
 */
package com.nordavik.app.ui.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Unit

/** "共 N 条结果" header 的 item content lambda。 */
internal class SearchCountHeaderLambda(
    private val state: State<SearchUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading state.value inside this composable subscribes the text to the state, so 3
        // results show 共 3 条结果, an empty list shows 共 0 条结果, and the text recomposes when the list
        // changes.
        Text(
            text = "共 ${state.value.results.size} 条结果",
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}
