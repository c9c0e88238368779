package com.nordavik.app.data.model

/** 分类统计结构 */
data class CategoryStat(
    val name: String = "其他",
    val ratio: Double = 0.0,
    val count: Int = 0,
    val items: List<String> = emptyList()
)
