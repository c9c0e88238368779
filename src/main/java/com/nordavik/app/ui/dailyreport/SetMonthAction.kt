/*
 * Returns a no-argument lambda; only invoking it writes month into monthState.
 */
package com.nordavik.app.ui.dailyreport

private fun SetMonthAction(
    month: Int,
    monthState: androidx.compose.runtime.MutableState<Int>,
) = {
    monthState.value = month
}
