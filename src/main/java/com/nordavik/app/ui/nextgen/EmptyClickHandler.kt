/*
 * Shared callback that takes no arguments and does nothing when invoked.
 */
package com.nordavik.app.ui.nextgen

internal object EmptyClickHandler : Function0<Unit> {
    override fun invoke(): Unit {}
}
