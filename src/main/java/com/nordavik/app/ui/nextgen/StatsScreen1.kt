/*
 * A singleton function of two Ints; invoking it does nothing and returns Unit.
 */
package com.nordavik.app.ui.nextgen

internal object StatsScreen1 : (Int, Int) -> Unit {
    override fun invoke(first: Int, second: Int) = Unit
}
