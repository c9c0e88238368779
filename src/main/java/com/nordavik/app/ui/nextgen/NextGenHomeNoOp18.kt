/*
 * Takes a file name and a result callback; onResult is never invoked.
 */
package com.nordavik.app.ui.nextgen

private object NextGenHomeNoOp18 : (String, (Boolean) -> Unit) -> Unit {
    override fun invoke(fileName: String, onResult: (Boolean) -> Unit) {}
}
