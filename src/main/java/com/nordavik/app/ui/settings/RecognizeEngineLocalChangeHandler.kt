/*
 * Passes each local recognition-engine toggle value straight to the supplied change callback.
 */
package com.nordavik.app.ui.settings

internal class RecognizeEngineLocalChangeHandler(
    private val onRecognizeEngineLocalChange: Function1<Boolean, Unit>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onRecognizeEngineLocalChange(enabled)
    }
}
