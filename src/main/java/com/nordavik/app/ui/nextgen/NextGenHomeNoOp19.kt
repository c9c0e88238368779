/*
 * Takes a file name and a String callback but never invokes onResult.
 */
package com.nordavik.app.ui.nextgen

private object NextGenHomeNoOp19 : (String, (String) -> Unit) -> Unit {
    override fun invoke(fileName: String, onResult: (String) -> Unit) {}
}
