/*
 * Captures every state that identifyRule needs, so a no-argument click action can start rule
 * identification for one fixed document id within the given scope.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class IdentifyRuleAction(
    private val scope: CoroutineScope,
    private val docId: String,
    private val identifyingRule: MutableState<Boolean>,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>,
    private val name: MutableState<String>,
    private val docUrl: MutableState<String>,
    private val docToken: MutableState<String>,
    private val ruleText: MutableState<String>,
    private val message: MutableState<String>,
    private val isError: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The argument order must match identifyRule. Year and month share a type, as do the five
        // string states, so a swap would still compile.
        identifyRule(scope, docId, identifyingRule, year, month, name, docUrl, docToken, ruleText, message, isError)
    }
}
