/*
 * Passes each call straight through to the supplied model download starter function.
 */
package com.nordavik.app

class StartModelDownloadAction(
    private val startModelDownload: () -> Unit
) : () -> Unit {
    override fun invoke() {
        startModelDownload()
    }
}
