/*
 * A do-nothing callback that ignores the saved flag it receives.
 */
package com.nordavik.app.viewmodel

internal object AiMemorySavedCallback : (Boolean) -> Unit {
    override fun invoke(_saved: Boolean) {}
}
