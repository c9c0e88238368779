package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

/**
 * 采集范围选择「全部」
 */
fun setFillScopeAll(fillScope: MutableState<String>): () -> Unit = { fillScope.value = "all" }
