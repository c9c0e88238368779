/*
 * Completes a structuring request after a fixed wait by storing structureLocally's result and
 * clearing the structuring flag.
 */
package com.nordavik.app.ui.nextgen

import kotlinx.coroutines.delay

suspend fun awaitStructuring(state: AiRecordState) {
    // While structuringGen is 0 no request has begun, so the function returns at once.
    if (state.structuringGen > 0) {
        // delay is cancellable, so a cancelled caller stops here before structured is written.
        delay(1200)
        state.structured = structureLocally(state.structuringRaw)
        state.structuring = false
    }
}
