/*
 * Forwards a click to the profile callback, doing nothing when null.
 */
package com.nordavik.app.ui.settings

internal class OpenAiProfileClick(private val onOpenAiProfile: Function0<Unit>?) : Function0<Unit> {
    override fun invoke() {
        onOpenAiProfile?.invoke()
    }
}
