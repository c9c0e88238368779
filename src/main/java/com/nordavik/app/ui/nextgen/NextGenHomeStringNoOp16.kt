/*
 * Ignores the query string it receives; invoking it changes no state.
 */
package com.nordavik.app.ui.nextgen

private object NextGenHomeStringNoOp16 : (String) -> Unit {
    override fun invoke(query: String) {}
}
