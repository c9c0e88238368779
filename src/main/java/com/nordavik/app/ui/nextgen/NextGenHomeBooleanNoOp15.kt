/*
 * Accepts any Boolean and ignores it, so invoking it changes nothing.
 */
package com.nordavik.app.ui.nextgen

private object NextGenHomeBooleanNoOp15 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
