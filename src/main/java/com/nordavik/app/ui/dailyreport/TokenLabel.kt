/*
 * Labels the token input: the overwrite prompt shows only when a kdocs token exists and tokenType
 * is "kingsoft", otherwise plain "Token".
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun TokenLabel(
    hasKdocsToken: MutableState<Boolean>,
    tokenType: MutableState<String>,
) {
    Text(if (hasKdocsToken.value && tokenType.value == "kingsoft") "输入新 Token 覆盖" else "Token")
}
