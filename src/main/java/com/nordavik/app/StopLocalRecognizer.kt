/*
 * Stops the current local speech recognition through LocalSpeechRecognizer.stopCurrent.
 */
package com.nordavik.app

import com.nordavik.app.recognize.LocalSpeechRecognizer

object StopLocalRecognizer : () -> Unit {
    override fun invoke() {
        LocalSpeechRecognizer.stopCurrent()
    }
}
