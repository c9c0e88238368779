package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class IdentifyRuleAction(
    private val scope: CoroutineScope,
    private val docId: String,
    private val identifyingRuleDelegate: MutableState<Boolean>,
    private val yearDelegate: MutableState<Int>,
    private val monthDelegate: MutableState<Int>,
    private val nameDelegate: MutableState<String>,
    private val docUrlDelegate: MutableState<String>,
    private val docTokenDelegate: MutableState<String>,
    private val ruleTextDelegate: MutableState<String>,
    private val messageDelegate: MutableState<String>,
    private val isErrorDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // All ten state holders go to identifyRule by position, so swapping same-typed ones such
        // as year and month still compiles but misroutes values.
        identifyRule(scope, docId, identifyingRuleDelegate, yearDelegate, monthDelegate, nameDelegate, docUrlDelegate, docTokenDelegate, ruleTextDelegate, messageDelegate, isErrorDelegate)
    }
}
