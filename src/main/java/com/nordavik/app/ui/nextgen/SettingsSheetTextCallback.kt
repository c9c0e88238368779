/*
 * A settings-sheet text callback that ignores the entered text.
 */
package com.nordavik.app.ui.nextgen

internal object SettingsSheetTextCallback : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
