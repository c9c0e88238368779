/*
 * A singleton function of two LocalDate values; invoking it does nothing, returns Unit.
 */
package com.nordavik.app.ui.nextgen

import java.time.LocalDate

internal object StatsScreen2 : (LocalDate, LocalDate) -> Unit {
    override fun invoke(first: LocalDate, second: LocalDate) = Unit
}
