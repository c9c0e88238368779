/*
 * Identity mapping on Int: each index comes back unchanged, so 3 maps to 3.
 */
package com.nordavik.app.ui.nextgen

object AiRecordOverlayIndexMapper : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
