/*
 * Shows a result's date as a bold label in the primary color. The result is fixed when the object
 * is built, so a different result needs a new instance.
 */
package com.nordavik.app.ui.search

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.SearchResult
import kotlin.Unit

/** SearchResultRow 里的 Text content Composable。 */
internal class SearchResultRowDateLambda(
    private val result: SearchResult,
) {
    @Composable
    operator fun invoke() {
        // A null date is drawn as empty text instead of failing, and the label still keeps its
        // padding.
        Text(
            text = result.date ?: "",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
