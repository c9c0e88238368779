/*
 * A do-nothing callback that ignores both the ok flag and message.
 */
package com.nordavik.app.viewmodel

internal object QrloginConfirmCallback : (Boolean, String) -> Unit {
    override fun invoke(_ok: Boolean, _message: String) {}
}
