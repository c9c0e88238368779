/*
 * Starts a structuring request for raw text by resetting AiRecordState, which awaitStructuring
 * then completes.
 */
package com.nordavik.app.ui.nextgen

class AiRecordOverlayStartStructuring(
    private val state: AiRecordState,
) : (String) -> Unit {
    override fun invoke(raw: String) {
        // Clearing structured and raising structuringGen marks a new request, and the count
        // awaitStructuring checks becomes positive.
        state.structuringRaw = raw; state.structuring = true; state.structured = null; state.structuringGen++
    }
}
