/*
 * Private no-op handler that accepts a result callback and never calls it.
 */
package com.nordavik.app.ui.settings

private object SettingsScreenEmptyHandler : (Function2<Boolean, String, Unit>) -> Unit {
    override fun invoke(callback: Function2<Boolean, String, Unit>) {
    }
}
