/*
 * One-argument callback that forwards each edited token string, with the held state, to
 * setTokenInput.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class TokenInputChangeAction(private val tokenInputDelegate: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(newToken: String) {
        setTokenInput(tokenInputDelegate, newToken)
    }
}
