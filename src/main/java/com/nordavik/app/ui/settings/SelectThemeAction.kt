/*
 * Sends the given theme's key to the optional change callback; null does nothing.
 */
package com.nordavik.app.ui.settings

import com.nordavik.app.ui.theme.AppTheme

class SelectThemeAction(
    private val onThemeChange: ((String) -> Unit)?,
    private val theme: AppTheme
) : () -> Unit {
    override fun invoke() {
        onThemeChange?.invoke(theme.key)
    }
}
