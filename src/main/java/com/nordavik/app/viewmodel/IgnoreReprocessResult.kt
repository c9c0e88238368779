/*
 * A callback that accepts a reprocess outcome and discards it.
 */
package com.nordavik.app.viewmodel

object IgnoreReprocessResult : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        // Result is ignored
    }
}
