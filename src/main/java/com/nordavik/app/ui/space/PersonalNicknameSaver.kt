/*
 * Writes each edited nickname straight into the shared personal nickname state.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

class PersonalNicknameSaver(
    private val nickPersonal: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nickPersonal.value = it
    }
}
