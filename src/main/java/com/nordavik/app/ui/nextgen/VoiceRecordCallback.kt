/*
 * A shared string callback that ignores every value it receives.
 */
package com.nordavik.app.ui.nextgen

internal object VoiceRecordCallback : (String) -> Unit {
    override fun invoke(it: String) {
        // 无需操作
    }
}
