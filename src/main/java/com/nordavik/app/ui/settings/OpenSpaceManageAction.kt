/*
 * Wraps the space-management callback as a no-argument action with no extra behavior.
 */
package com.nordavik.app.ui.settings

/** onOpenSpaceManage 直接委派 */
internal class OpenSpaceManageAction(
    private val onOpenSpaceManage: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpenSpaceManage()
    }
}
