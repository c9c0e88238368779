/*
 * Closes the item delete confirmation by clearing showDeleteConfirm, without deleting anything.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import kotlin.Triple

/**
 * 日历日视图：取消删除条目，关闭确认框。
 */
 fun DayViewDeleteItemDismiss(showDeleteConfirm: MutableState<Triple<String, String, String>?>) {
    showDeleteConfirm.value = null
}
