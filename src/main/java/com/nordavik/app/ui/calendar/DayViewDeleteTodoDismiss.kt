package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import kotlin.Triple

/**
 * 日历日视图：取消删除待办，关闭确认框。
 */
 fun DayViewDeleteTodoDismiss(todoDeleteConfirm: MutableState<Triple<String, Int, String>?>) {
    todoDeleteConfirm.value = null
}
