/*
 * Boolean callback that ignores its argument and does nothing.
 */
package com.nordavik.app.ui.settings

object NoOpBoolean1 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
