/*
 * A single shared instance, so every caller passes the same object.
 */
package com.nordavik.app.ui.nextgen

/** 快捷操作的默认回调：不做任何处理。 */
internal object MineScreenQuickActionClick : (MineQuickAction) -> Unit {
    override fun invoke(action: MineQuickAction) {}
}
