/*
 * Callable that closes the dialog by setting the shared convert target to null, the same reset the
 * confirm action does.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

/** 关闭转换弹窗 */
internal class DayCloseConvertAction(
    private val convertTarget: MutableState<Triple<String, String, String>?>
) : () -> Unit {
    override fun invoke() { convertTarget.value = null }
}
