/*
 * Stores the chosen accent in shared mutable state, so Compose readers of that state recompose
 * with the new accent.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState
import com.nordavik.app.ui.nextgen.theme.NextGenAccent

private class SetAccentAction(
    private val accentDelegate: MutableState<NextGenAccent>
) : (NextGenAccent) -> Unit {
    override fun invoke(accent: NextGenAccent) {
        accentDelegate.value = accent
    }
}
