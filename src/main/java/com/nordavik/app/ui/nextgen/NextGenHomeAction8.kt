/*
 * A no-argument home action whose invoke does nothing at all.
 */
package com.nordavik.app.ui.nextgen

internal object NextGenHomeAction8 : () -> Unit {
    override fun invoke() = Unit
}
