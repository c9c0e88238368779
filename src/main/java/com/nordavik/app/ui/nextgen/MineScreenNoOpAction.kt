/*
 * One shared no-argument function object whose invocation has no effect.
 */
package com.nordavik.app.ui.nextgen

internal object MineScreenNoOpAction : () -> Unit {
    override fun invoke() {}
}
