package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

/**
 * 日期范围选择「本月」
 */
fun setDateRangeMonth(dateRange: MutableState<String>): () -> Unit = { dateRange.value = "month" }
