/*
 * Click action that simply forwards to the supplied onOpenSpaceManage callback.
 */
package com.nordavik.app.ui.calendar

class AiRecordOpenSpaceManage(private val onOpenSpaceManage: () -> Unit) : () -> Unit {
    override fun invoke() {
        onOpenSpaceManage()
    }
}
