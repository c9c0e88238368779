/*
 * Forwards each server-key toggle's new enabled value to the supplied change callback.
 */
package com.nordavik.app.ui.settings

internal class UseServerKeyChangeHandler(
    private val onUseServerKeyChange: Function1<Boolean, Unit>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onUseServerKeyChange(enabled)
    }
}
