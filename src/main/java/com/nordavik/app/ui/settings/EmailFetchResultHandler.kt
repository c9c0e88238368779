/*
 * Stores the fetch outcome message for display and ignores the success flag.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class EmailFetchResultHandler(private val fetchMsg: MutableState<String?>) : Function2<Boolean, String?, Unit> {
    override fun invoke(success: Boolean, msg: String?) {
        // A null message clears any shown text.
        fetchMsg.value = msg
    }
}
