/*
 * Stores edited interval text as digits only, capped at three characters.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class IntervalInputFilter(
    private val intervalInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(v: String) {
        // For example, "12a345" becomes "123".
        intervalInput.value = v.filter{ it.isDigit() }.take(3)
    }
}
