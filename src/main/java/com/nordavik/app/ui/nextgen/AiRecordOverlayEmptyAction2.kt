/*
 * Shared singleton action with an empty body; every call has no effect.
 */
package com.nordavik.app.ui.nextgen

object AiRecordOverlayEmptyAction2 : () -> Unit {
    override fun invoke() {}
}
