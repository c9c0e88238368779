package com.nordavik.app.ui.ai

// No-op default for the text callback.
internal object AIChatScreenStringLambda : Function1<String, Unit> {
    /**
     * Discards the text; as an object, it is one shared instance.
     */
    override fun invoke(p1: String) { }
}
