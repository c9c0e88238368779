/*
 * A no-argument callback object that simply runs the given onTitleClick lambda.
 */
package com.nordavik.app.ui.calendar

private class MonthHeaderTitleClick(
    private val onTitleClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onTitleClick()
    }
}
