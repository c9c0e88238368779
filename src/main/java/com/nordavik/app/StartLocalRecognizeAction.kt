/*
 * Wraps a supplied function and passes each call straight through to it.
 */
package com.nordavik.app

class StartLocalRecognizeAction(
    private val startLocalRecognize: () -> Unit
) : () -> Unit {
    override fun invoke() {
        startLocalRecognize()
    }
}
