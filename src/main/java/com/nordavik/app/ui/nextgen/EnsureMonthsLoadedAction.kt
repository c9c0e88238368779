/*
 * Wraps the view model's month loading as a two-date function, forwarding start and end unchanged.
 */
package com.nordavik.app.ui.nextgen

import java.time.LocalDate

internal class EnsureMonthsLoadedAction(
    private val dataViewModel: NextGenDataViewModel
) : (LocalDate, LocalDate) -> Unit {
    override fun invoke(start: LocalDate, end: LocalDate) {
        dataViewModel.ensureMonthsLoaded(start, end)
    }
}
