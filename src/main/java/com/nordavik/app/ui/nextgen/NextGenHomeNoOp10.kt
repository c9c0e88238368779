/*
 * A zero-argument callback that does nothing when invoked and keeps no state.
 */
package com.nordavik.app.ui.nextgen

private object NextGenHomeNoOp10 : () -> Unit {
    override fun invoke() {}
}
