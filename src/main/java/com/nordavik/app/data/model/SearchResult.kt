/*
 * One search hit, located by date, section and index, with text.
 */
package com.nordavik.app.data.model

data class SearchResult(
    val date: String? = null,
    val section: String? = null,
    val index: Int? = null,
    val text: String? = null,
    val detail: String? = null,
)
