/*
 * Receives a String callback but never calls it, so onSelected never fires.
 */
package com.nordavik.app.ui.nextgen

private object NextGenHomeNoOp17 : ((String) -> Unit) -> Unit {
    override fun invoke(onSelected: (String) -> Unit) {}
}
