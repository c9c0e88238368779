/*
 * Ignores the id it receives, so each call has no effect.
 */
package com.nordavik.app.ui.nextgen

private object NextGenHomeStringNoOp2 : (String) -> Unit {
    override fun invoke(id: String) {}
}
