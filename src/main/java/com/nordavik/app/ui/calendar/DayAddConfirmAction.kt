/*
 * Callable that adds either a to-do or a schedule from the trimmed date, the current section and
 * the fixed title, then clears the shared convert target to close the dialog.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

/** 确认转换：按类型添加待办或日程，然后关闭转换弹窗 */
internal class DayAddConfirmAction(
    private val isTodo: Boolean,
    private val onAddTodo: ((String, String, String, String) -> Unit)?,
    private val ctTitle: String,
    private val onAddSchedule: ((String, String, String, String, String, String, Int, String) -> Unit)?,
    private val cDateStr: MutableState<String>,
    private val cSection: MutableState<String>,
    private val convertTarget: MutableState<Triple<String, String, String>?>
) : () -> Unit {
    override fun invoke() {
        val dd = cDateStr.value.trim()
        // Remaining arguments are fixed empty strings and 0; a null callback adds nothing, but the
        // target is still cleared.
        if (isTodo) { onAddTodo?.invoke(dd, cSection.value, ctTitle, "") } else { onAddSchedule?.invoke(dd, cSection.value, ctTitle, "", "", "", 0, "") }
        convertTarget.value = null
    }
}
