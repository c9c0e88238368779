/*
 * Settings-sheet accent callback that ignores the selected accent.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.ui.nextgen.theme.NextGenAccent

internal object SettingsSheetAccentCallback : (NextGenAccent) -> Unit {
    override fun invoke(accent: NextGenAccent) = Unit
}
