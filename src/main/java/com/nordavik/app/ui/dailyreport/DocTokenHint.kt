/*
 * Renders the token field's label from shared state: once a token is stored, the label asks for a
 * replacement and shows the masked current value.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class DocTokenHint(
    private val hasToken: MutableState<Boolean>,
    private val docTokenMasked: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Text(if (hasToken.value) "输入新 Token 覆盖（当前: ${docTokenMasked.value}）" else "金山文档 Token")
    }
}
