/*
 * Sends the given layout's key to the optional change callback; null does nothing.
 */
package com.nordavik.app.ui.settings

import com.nordavik.app.ui.theme.AppLayout

class SelectLayoutAction(
    private val onLayoutChange: ((String) -> Unit)?,
    private val layout: AppLayout
) : () -> Unit {
    override fun invoke() {
        onLayoutChange?.invoke(layout.key)
    }
}
