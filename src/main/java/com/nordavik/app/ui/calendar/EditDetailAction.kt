/*
 * Passes the captured detail text to the edit callback each time it is invoked.
 */
package com.nordavik.app.ui.calendar

private class EditDetailAction(
    private val onEditDetail: (String) -> Unit,
    private val detailText: String
) : () -> Unit {
    override fun invoke() {
        onEditDetail(detailText)
    }
}
