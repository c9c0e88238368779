/*
 * Singleton action with an empty invoke body; each call has no effect.
 */
package com.nordavik.app.ui.nextgen

/** (空操作) — () -> Unit. */
object AiRecordSheetEmptyAction2 : () -> Unit {
    override fun invoke() {}
}
