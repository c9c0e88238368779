/*
 * Passes type and idx to onDeleteItem when it is non-null, then clears showDeleteConfirm, which is
 * cleared even if no callback is given.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import kotlin.Triple

/**
 * 日历日视图：确认删除条目后执行删除并关闭确认框。
 */
 fun DayViewDeleteItemConfirm(onDeleteItem: ((String, String) -> Unit)?, type: String, idx: String, showDeleteConfirm: MutableState<Triple<String, String, String>?>) {
    onDeleteItem?.invoke(type, idx); showDeleteConfirm.value = null
}
