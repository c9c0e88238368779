/*
 * Two-date callback that ignores both dates and does nothing.
 */
package com.nordavik.app.ui.nextgen

import java.time.LocalDate

internal object NoOpDateRangeHandler : Function2<LocalDate, LocalDate, Unit> {
    override fun invoke(start: LocalDate, end: LocalDate): Unit {}
}
