/*
 * Holds the assistant input panel's state as Compose snapshot state, so a composable that reads a
 * field recomposes when that field changes. mode stays null until an input mode is chosen. The
 * remaining fields group voice, image, paste and structured-preview data.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

class AiRecordState {
    var mode by mutableStateOf<AiInputMode?>(null)
    var pasteText by mutableStateOf("")

    // voice
    var voiceActive by mutableStateOf(false)
    var voiceText by mutableStateOf("")

    // recording state
    var voiceRecording by mutableStateOf(false)
    var voiceFilePath by mutableStateOf<String?>(null)

    // image
    var imagePicked by mutableStateOf(false)
    var imageText by mutableStateOf("")

    // structured preview
    var structuring by mutableStateOf(false)
    var structuringRaw by mutableStateOf("")
    var structuringGen by mutableStateOf(0)
    var structured by mutableStateOf<WorkCardItem?>(null)
}
