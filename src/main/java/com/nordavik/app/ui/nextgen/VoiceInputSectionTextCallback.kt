/*
 * Handles transcribed text and marks recording as finished in every case.
 */
package com.nordavik.app.ui.nextgen

internal class VoiceInputSectionTextCallback(
    val state: AiRecordState,
    val onStartStructuring: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Blank text such as "  " only ends recording; it is not stored and does not start
        // structuring.
        if (text.isNotBlank()) {
            // The text is stored before onStartStructuring runs, so state already holds it when
            // structuring begins.
            state.voiceText = text
            state.voiceRecording = false
            onStartStructuring(text)
        } else {
            state.voiceRecording = false
        }
    }
}
