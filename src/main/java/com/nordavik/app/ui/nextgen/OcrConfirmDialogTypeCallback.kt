/*
 * A selection action bound to one fixed type value; invoking it stores that value in the type
 * state.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

internal class OcrConfirmDialogTypeCallback(
    val value: String,
    val typeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        typeState.value = value
    }
}
