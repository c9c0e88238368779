package com.nordavik.app.viewmodel

// No-op callback used by cleanupUserMedia.
internal object CleanupUserMediaCallback : (String) -> Unit {
    /**
     * Ignores its argument, so callers need no result handling.
     */
    override fun invoke(it: String) {}
}
