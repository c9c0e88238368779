/*
 * Cancel action that sets editing to false and leaves the tmp draft untouched.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

internal class BuiltinSectionCardCancelEdit(private val editing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        editing.value = false
    }
}
