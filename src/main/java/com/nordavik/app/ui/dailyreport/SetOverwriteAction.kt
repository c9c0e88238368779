/*
 * Returns a callback that writes each boolean it receives into overwriteState.
 */
package com.nordavik.app.ui.dailyreport

private fun SetOverwriteAction(
    overwriteState: androidx.compose.runtime.MutableState<Boolean>,
): (Boolean) -> Unit = {
    overwriteState.value = it
}
