/*
 * Plain value holding one timeline card's display data; only title, category, state and timeText
 * are required, and every other field defaults to an empty string.
 */
package com.nordavik.app.ui.nextgen.timeline

import com.nordavik.app.ui.nextgen.theme.WorkState

data class WorkCardItem(
    val title: String,
    val category: Category,
    val state: WorkState,
    val timeText: String,          // 发生/计划时间（展示用，如 09:30）
    val snippet: String = "",      // 摘要
    val duration: String = "",     // 时长（如 2h）
    val detail: String = "",       // 详情
    val uuid: String = "",         // 唯一标识
    val listType: String = "",     // 列表类型
    val startTime: String = "",    // 开始时间
    val endTime: String = "",      // 结束时间
    val location: String = "",     // 位置
)
