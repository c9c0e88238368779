/*
 * Holds one auto-fill history entry: its time, status, cells written and message.
 */
package com.nordavik.app.ui.dailyreport

data class AutoFillHistoryItem(
    val time: String,
    val status: String,
    val cellsWritten: Int,
    val msg: String
)
