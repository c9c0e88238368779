/*
 * A no-argument home action; invoking it has no effect.
 */
package com.nordavik.app.ui.nextgen

internal object NextGenHomeAction9 : () -> Unit {
    override fun invoke() = Unit
}
