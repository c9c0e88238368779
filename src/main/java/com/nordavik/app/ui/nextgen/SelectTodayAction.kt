/*
 * Selects the date from LocalDate.now(), which is read again on each call in the default time
 * zone.
 */
package com.nordavik.app.ui.nextgen

import java.time.LocalDate

private class SelectTodayAction(
    private val dataViewModel: NextGenDataViewModel
) : () -> Unit {
    override fun invoke() {
        dataViewModel.selectDate(LocalDate.now())
    }
}
