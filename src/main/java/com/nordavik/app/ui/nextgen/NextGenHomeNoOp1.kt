/*
 * A zero-argument callback whose invocation returns at once with no effect.
 */
package com.nordavik.app.ui.nextgen

private object NextGenHomeNoOp1 : () -> Unit {
    override fun invoke() {}
}
