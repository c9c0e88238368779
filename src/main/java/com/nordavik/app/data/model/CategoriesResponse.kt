package com.nordavik.app.data.model

// ═══════════════════════════════════════════════════════════════════════
//  分类统计相关
// ═══════════════════════════════════════════════════════════════════════

data class CategoriesResponse(
    val code: Int = 0,
    val categories: List<CategoryStat> = emptyList(),
    val total: Int = 0,
    val source: String = "ai"
)
