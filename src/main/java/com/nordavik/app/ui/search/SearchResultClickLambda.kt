/*
 * Turns a click on a result row into an onResultClick call that carries that result's fields.
 */
package com.nordavik.app.ui.search

import com.nordavik.app.data.model.SearchResult
import kotlin.Unit

/** SearchResultRow 的 onClick lambda，捕获当前 item 的字段。 */
internal class SearchResultClickLambda(
    private val result: SearchResult,
    private val onResultClick: Function4<String, String, Int, String, Unit>,
) : Function0<Unit> {
    override fun invoke() {
        // Null fields get defaults: an empty date and empty text, section "company", and index 0.
        onResultClick(
            result.date ?: "",
            result.section ?: "company",
            result.index ?: 0,
            result.text ?: "",
        )
    }
}
