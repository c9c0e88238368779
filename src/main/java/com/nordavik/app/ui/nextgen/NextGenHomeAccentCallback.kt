/*
 * Home-screen accent callback that ignores whichever accent is chosen.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.ui.nextgen.theme.NextGenAccent

internal object NextGenHomeAccentCallback : (NextGenAccent) -> Unit {
    override fun invoke(accent: NextGenAccent) = Unit
}
