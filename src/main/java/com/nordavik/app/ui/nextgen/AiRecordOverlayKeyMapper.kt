/*
 * Identity key mapping: returns its Int argument unchanged, so 5 gives 5.
 */
package com.nordavik.app.ui.nextgen

object AiRecordOverlayKeyMapper : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
