/*
 * Returns a callback that stores each string it receives into nameState.
 */
package com.nordavik.app.ui.dailyreport

private fun SetNameAction(
    nameState: androidx.compose.runtime.MutableState<String>,
): (String) -> Unit = {
    nameState.value = it
}
