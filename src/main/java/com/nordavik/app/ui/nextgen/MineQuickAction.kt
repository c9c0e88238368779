/*
 * Nine quick-action values, passed one at a time to MineScreenQuickActionClick.
 */
package com.nordavik.app.ui.nextgen

// 「我的」页快捷操作入口
enum class MineQuickAction {
    STATS,
    MONTH,
    DAILY_REPORT,
    SCAN,
    POMODORO,
    SPACE,
    SETTINGS,
    ABOUT,
    IMAGE_RECOGNIZE,
}
