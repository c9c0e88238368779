/*
 * Type-picker handler that sets addType to "kingsoft", the value later sent as the new item's
 * type.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class SelectKingsoftType(
    private val addType: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        addType.value = "kingsoft"
    }
}
