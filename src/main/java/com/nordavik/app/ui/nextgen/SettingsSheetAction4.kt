/*
 * A settings-sheet action with an empty body that does nothing.
 */
package com.nordavik.app.ui.nextgen

internal object SettingsSheetAction4 : () -> Unit {
    override fun invoke() {
    }
}
