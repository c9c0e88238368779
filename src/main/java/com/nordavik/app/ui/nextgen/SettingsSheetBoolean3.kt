/*
 * A settings-sheet toggle callback that ignores the new boolean value.
 */
package com.nordavik.app.ui.nextgen

internal object SettingsSheetBoolean3 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
