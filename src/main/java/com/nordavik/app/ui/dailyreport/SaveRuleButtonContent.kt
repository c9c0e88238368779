/*
 * A composable button body for saving the fill rule. While the saving flag read through
 * getSavingRule is true, it draws a small progress spinner and a gap before the fixed label.
 * Otherwise it draws the label alone.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SaveRuleButtonContent(
    private val savingRuleDelegate: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(buttonScope: RowScope) {
        // When the flag is false, neither the spinner nor the spacer is emitted, so the label sits
        // flush at the start of the row.
        if (getSavingRule(savingRuleDelegate)) {
            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
        }
        // A maxLines value of 1 keeps the label on one line inside the button, even with the
        // spinner beside it.
        Text(
            text = "保存填写规则",
            fontSize = 13.sp,
            maxLines = 1
        )
    }
}
