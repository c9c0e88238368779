/*
 * Search reply with status code, matching results and their total count.
 */
package com.nordavik.app.data.model

data class SearchResponse(
    val code: Int? = null,
    val results: List<SearchResult>? = null,
    val total: Int? = null,
)
