/*
 * No-op voice handler: it ignores the permission string and never calls result.
 */
package com.nordavik.app.ui.nextgen

object AiRecordOverlayVoiceNoop : (String, (String) -> Unit) -> Unit {
    override fun invoke(permission: String, result: (String) -> Unit) {}
}
