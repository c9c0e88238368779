/*
 * Builds a click handler that sets the fill scope to personal.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

fun setFillScopePersonal(fillScope: MutableState<String>): () -> Unit = { fillScope.value = "personal" }
