package com.nordavik.app.ui.ai

// No-op default for the text callback.
internal object IgnoreToast : Function1<String, Unit> {
    /**
     * Discards the text; as an object, it is one shared instance.
     */
    override fun invoke(message: String) { }
}
