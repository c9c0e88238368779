/*
 * Lists the three accent presets, each with a display label.
 */
package com.nordavik.app.ui.nextgen.theme

/** 主题预设：三种 accent，决定背景渐变与主色 */
enum class NextGenAccent(val label: String) {
    TEAL("🌿 青绿·经典"),
    CORAL("🍊 珊瑚暖"),
    VIOLET("💜 静谧紫")
}
