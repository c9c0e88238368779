/*
 * Lists the home layouts, each pairing a stored key with a display label.
 */
package com.nordavik.app.ui.theme

/**
 * 首页布局选项。
 *
 * [fromKey] 对未知或空的 key 回退为 [LIST]。
 */
enum class AppLayout(val key: String, val label: String) {
    LIST("list", "标准列表"),
    TILE("tile", "卡片磁贴"),
    KANBAN("kanban", "看板分组"),
    TIMELINE_BANNER("timeline_banner", "时间线横幅"),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Tile" resolves to LIST, not TILE.
         */
        fun fromKey(key: String?): AppLayout =
            entries.firstOrNull { it.key == key } ?: LIST
    }
}
