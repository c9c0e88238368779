/*
 * A voice-record handler that ignores the path and never calls the text callback.
 */
package com.nordavik.app.ui.nextgen

internal object VoiceInputSectionNoopCallback : (String, (String) -> Unit) -> Unit {
    override fun invoke(path: String, callback: (String) -> Unit) = Unit
}
