/*
 * Starts an email stats fetch by clearing the old message and then handing the fetch callback a
 * handler that records its result.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class EmailFetchStarter(
    private val onFetchEmailStats: Function1<Function2<Boolean, String?, Unit>, Unit>,
    private val fetchMsg: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Cleared first so the previous result does not remain while the new fetch runs.
        fetchMsg.value = null
        onFetchEmailStats(EmailFetchResultHandler(fetchMsg))
    }
}
