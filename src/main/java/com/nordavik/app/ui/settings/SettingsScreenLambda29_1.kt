package com.nordavik.app.ui.settings

/** 空实现的 (Boolean) -> Unit 回调 */
internal object SettingsScreenLambda29_1 : (Boolean) -> Unit {
    /**
     * Ignores the flag, so anything wired to this callback changes nothing.
     */
    override fun invoke(p1: Boolean) {
        // intentionally blank
    }
}
