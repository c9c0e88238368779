/*
 * Deletes a to-do only when idStr parses as an Int and onDeleteTodo is set, so "12" deletes to-do
 * 12 and "abc" deletes nothing.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import kotlin.Triple
import kotlin.text.toIntOrNull

/**
 * 日历日视图：确认删除待办；编号可解析为整数时才执行删除，然后关闭确认框。
 */
 fun DayViewDeleteTodoConfirm(idStr: String, onDeleteTodo: ((Int) -> Unit)?, todoDeleteConfirm: MutableState<Triple<String, Int, String>?>) {
    idStr.toIntOrNull()?.let { onDeleteTodo?.invoke(it) }
    // Runs whether or not parsing succeeded, so the dialog always closes.
    todoDeleteConfirm.value = null
}
