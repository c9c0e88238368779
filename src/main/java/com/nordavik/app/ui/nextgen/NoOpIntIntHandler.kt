/*
 * Callback taking two integers that ignores them and does nothing.
 */
package com.nordavik.app.ui.nextgen

internal object NoOpIntIntHandler : Function2<Int, Int, Unit> {
    override fun invoke(first: Int, second: Int): Unit {}
}
