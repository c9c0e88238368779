/*
 * Text-field change callback that copies each typed token into the shared docToken state.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

private class DocTokenChangeHandler(private val docToken: MutableState<String>) : (String) -> Unit {
    override fun invoke(token: String) {
        docToken.value = token
    }
}
