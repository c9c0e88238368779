/*
 * Lists the selectable skins, each pairing a stored key with a display label shown to the user.
 */
package com.nordavik.app.ui.theme

/**
 * 皮肤（主题）选项。
 *
 * [fromKey] 对未知或空的 key 回退为 [CLASSIC]。
 */
enum class AppTheme(val key: String, val label: String) {
    CLASSIC("classic", "经典原版"),
    LIGHT_TEAL("light_teal", "浅色质感"),
    DARK_TERMINAL("dark_terminal", "深色终端"),
    WARM_NOTEBOOK("warm_notebook", "温馨笔记本"),
    PLAYFUL("playful", "彩色活泼"),
    ;

    companion object {
        /**
         * Keys are compared exactly, including case, so "Classic" or "dark-terminal" both resolve
         * to CLASSIC.
         */
        fun fromKey(key: String?): AppTheme =
            entries.firstOrNull { it.key == key } ?: CLASSIC
    }
}
