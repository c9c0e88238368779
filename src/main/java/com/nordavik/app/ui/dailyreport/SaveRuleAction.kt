/*
 * Holds the document id, saving flag, rule text state and context, so that a no-argument click
 * handler can call saveRule within the captured coroutine scope.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class SaveRuleAction(
    private val scope: CoroutineScope,
    private val docId: String,
    private val savingRule: MutableState<Boolean>,
    private val ruleText: MutableState<String>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        saveRule(scope, docId, savingRule, ruleText, context)
    }
}
