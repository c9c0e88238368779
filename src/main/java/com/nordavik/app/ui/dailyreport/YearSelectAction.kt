/*
 * Callable that sets the shared year state to its fixed year y.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class YearSelectAction(
    private val y: Int,
    private val year: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        year.value = y
    }
}
