package com.nordavik.app.data.model

/** 分类条目返回值 */
data class CategoryItemsResponse(
    val code: Int = 0,
    val category: String = "",
    val items: List<String> = emptyList(),
    val total: Int = 0
)
