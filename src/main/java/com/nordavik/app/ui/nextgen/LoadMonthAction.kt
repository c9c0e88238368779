/*
 * Adapts NextGenDataViewModel.loadMonth to a two-Int callback that takes the year first, then the
 * month.
 */
package com.nordavik.app.ui.nextgen

internal class LoadMonthAction(private val dataViewModel: NextGenDataViewModel) : Function2<Int,
    Int, Unit> {
  public override fun invoke(year: Int, month: Int): Unit = dataViewModel.loadMonth(year, month)
}
