/*
 * A text-change callback that writes each new rule text into the shared state through setRuleText.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class RuleTextChangeListener(
    private val ruleTextDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setRuleText(ruleTextDelegate, it)
    }
}
