/*
 * Composable label for the email password field: when email is already configured, it hints that
 * leaving the field blank keeps the current value.
 */
package com.nordavik.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class EmailPasswordLabel(
    private val emailConfigured: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (emailConfigured) "已设置(留空保持不变)"
            else "邮箱IMAP密码"
        )
    }
}
