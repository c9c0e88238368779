/*
 * A voice-input action with an empty body that does nothing.
 */
package com.nordavik.app.ui.nextgen

internal object VoiceInputSectionAction2 : () -> Unit {
    override fun invoke() {
    }
}
