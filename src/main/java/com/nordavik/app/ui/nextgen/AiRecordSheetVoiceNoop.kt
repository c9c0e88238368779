/*
 * No-op voice handler that ignores its permission string and never calls result.
 */
package com.nordavik.app.ui.nextgen

object AiRecordSheetVoiceNoop : (String, (String) -> Unit) -> Unit {
    override fun invoke(permission: String, result: (String) -> Unit) {}
}
