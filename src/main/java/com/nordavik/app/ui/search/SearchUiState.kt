package com.nordavik.app.ui.search

import com.nordavik.app.data.model.SearchResult

/**
 * 搜索界面 UI 状态
 */
data class SearchUiState(
    val isSearching: Boolean = false,
    val results: List<SearchResult> = emptyList(),
    val searched: Boolean = false,
    val error: String? = null
)
