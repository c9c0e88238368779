/*
 * Takes a recorded file path and passes it to onVoiceRecord, together with a callback that handles
 * the resulting text.
 */
package com.nordavik.app.ui.nextgen

internal class VoiceInputSectionRecordCallback(
    val onVoiceRecord: (String, (String) -> Unit) -> Unit,
    val state: AiRecordState,
    val onStartStructuring: (String) -> Unit,
) : (String) -> Unit {
    /**
     * A fresh VoiceInputSectionTextCallback is built on each call and shares this object's state
     * and onStartStructuring.
     */
    override fun invoke(path: String) =
        onVoiceRecord(
            path,
            VoiceInputSectionTextCallback(
                state = state,
                onStartStructuring = onStartStructuring,
            ),
        )
}
