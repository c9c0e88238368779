/*
 * Zero-argument callback that stores the literal token type kingsoft through setTokenType when
 * invoked.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class SelectKingsoftTokenTypeAction(private val tokenTypeDelegate: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        setTokenType(tokenTypeDelegate, "kingsoft")
    }
}
