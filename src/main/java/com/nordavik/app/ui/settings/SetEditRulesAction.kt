/*
 * Replaces the rules MutableState value with each new text, whole and unchanged.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SetEditRulesAction(private val rulesDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { rulesDelegate.value = it }
}
