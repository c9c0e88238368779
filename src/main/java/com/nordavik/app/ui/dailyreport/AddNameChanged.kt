/*
 * Text-field handler that stores each typed value in addName as is; trimming waits until the add
 * request.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class AddNameChanged(
    private val addName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        addName.value = it
    }
}
