/*
 * Builds a click handler that sets the fill scope to company.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

fun setFillScopeCompany(fillScope: MutableState<String>): () -> Unit = { fillScope.value = "company" }
