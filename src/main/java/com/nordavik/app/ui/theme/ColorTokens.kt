/*
 * Holds fixed colors for work sources, priorities, tag types and timeline lines. sourceColor
 * resolves its key through WorkSource.fromKey, and because the when is an expression it must cover
 * every WorkSource value, so any new value needs a branch here. priorityColor and tagColor match
 * exact lowercase strings, and null or any other string falls to grey and teal respectively.
 * sourceColorTint keeps the source hue and only replaces alpha.
 */
package com.nordavik.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 集中色板。
 */
object ColorTokens {

    /** 来源色：按 WorkSource 区分 */
    fun sourceColor(sourceKey: String): Color = when (WorkSource.fromKey(sourceKey)) {
        WorkSource.MANUAL -> Color(0xFF2196F3)   // 蓝色
        WorkSource.AI -> Color(0xFF9C27B0)       // 紫色（AI）
        WorkSource.CALDAV -> Color(0xFF4CAF50)   // 绿色（CalDAV）
        WorkSource.PLUGIN -> Color(0xFFF59E0B)   // 琥珀（插件）
        WorkSource.EMAIL_AUTO -> Color(0xFF00BCD4) // 青色（邮件自动）
        WorkSource.ARCHIVED_TODO -> Color(0xFFF57C00) // 深橙（归档待办）
        WorkSource.ARCHIVED_SCHEDULE -> Color(0xFF5C6BC0) // 靛蓝（归档日程）
        // UNKNOWN uses the same blue as MANUAL, so the two cannot be told apart by color.
        WorkSource.UNKNOWN -> Color(0xFF2196F3)  // 蓝色（默认）
    }

    /** 来源色的半透明色块（默认 12% 透明度） */
    fun sourceColorTint(sourceKey: String, alpha: Float = 0.12f): Color =
        sourceColor(sourceKey).copy(alpha = alpha)

    /** 优先级色 */
    fun priorityColor(priority: String?): Color = when (priority) {
        "high" -> Color(0xFFD32F2F)    // #D32F2F 红
        "medium" -> Color(0xFFF59E0B)  // #F59E0B 琥珀
        "low" -> Color(0xFF4CAF50)     // #4CAF50 绿
        else -> Color(0xFF9E9E9E)      // #9E9E9E 灰/无
    }

    /** 标签色 */
    fun tagColor(type: String?): Color = when (type) {
        "company" -> Color(0xFF2196F3)
        "personal" -> Color(0xFF9C27B0)
        else -> Color(0xFF009688)
    }

    /** 时间轴线 / 中性灰 */
    val TimelineLine: Color = Color(0xFF9E9E9E)

    /** 分隔线 */
    val Divider: Color = Color(0x1F000000)

    /** 时间轴圆点环 */
    val TimelineDotRing: Color = Color.White
}
