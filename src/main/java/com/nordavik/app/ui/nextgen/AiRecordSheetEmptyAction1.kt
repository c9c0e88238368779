/*
 * Singleton action whose invoke body is empty; it holds no state and can be shared.
 */
package com.nordavik.app.ui.nextgen

/** (空操作) — () -> Unit. */
object AiRecordSheetEmptyAction1 : () -> Unit {
    override fun invoke() {}
}
