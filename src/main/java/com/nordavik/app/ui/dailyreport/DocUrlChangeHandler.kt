/*
 * Text-field change callback that copies each typed URL into the shared docUrl state.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

private class DocUrlChangeHandler(private val docUrl: MutableState<String>) : (String) -> Unit {
    override fun invoke(url: String) {
        docUrl.value = url
    }
}
