/*
 * A no-argument home action that does nothing when invoked.
 */
package com.nordavik.app.ui.nextgen

internal object NextGenHomeAction7 : () -> Unit {
    override fun invoke() = Unit
}
