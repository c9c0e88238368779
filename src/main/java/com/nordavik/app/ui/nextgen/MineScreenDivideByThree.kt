/*
 * Integer division by three, truncating toward zero: 7 gives 2, -7 gives -2.
 */
package com.nordavik.app.ui.nextgen

internal object MineScreenDivideByThree : (Int) -> Int {
    override fun invoke(i: Int): Int = i / 3
}
