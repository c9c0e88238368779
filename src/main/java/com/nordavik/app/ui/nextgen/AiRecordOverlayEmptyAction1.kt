/*
 * Shared singleton no-op action; invoking it does nothing and keeps no state.
 */
package com.nordavik.app.ui.nextgen

object AiRecordOverlayEmptyAction1 : () -> Unit {
    override fun invoke() {}
}
