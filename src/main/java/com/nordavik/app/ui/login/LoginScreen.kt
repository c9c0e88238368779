/*
 * Draws the login and register form. Username, password, loading and error come from the caller's
 * AuthUiState and flow back only through the change and action callbacks. Whether the form is in
 * register mode, and the nickname typed there, are kept locally. The two mode buttons swap the
 * form between login and register and clear any shown error on the way. The primary button calls
 * onLogin, or calls onRegister with the local nickname.
 */
package com.nordavik.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.nordavik.app.viewmodel.AuthUiState

/** Username and password, with login and register; a register asks for an optional nickname. */
@Composable
fun LoginScreen(
    uiState: AuthUiState,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onLogin: () -> Unit,
    onRegister: (String) -> Unit,
    onClearError: () -> Unit,
) {
    // Register mode lives only in this composable and is not part of AuthUiState. Because it uses
    // remember rather than a saved state, it falls back to login mode whenever the screen leaves
    // composition.
    var registering by remember { mutableStateOf(false) }
    // The nickname reaches the caller only as the argument of onRegister. An untouched field is
    // passed on as an empty string.
    var nickname by remember { mutableStateOf("") }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The heading is a fixed string, and the same text is reused as the app name in the
            // NextGen about dialog.
            Text("工作日历", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
            OutlinedTextField(uiState.username, onUsernameChange, Modifier.fillMaxWidth(), label = { Text("用户名") }, singleLine = true)
            OutlinedTextField(
                uiState.password, onPasswordChange, Modifier.fillMaxWidth(), label = { Text("密码") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            // The nickname field appears only in register mode. Switching back to login does not
            // reset it, so a typed nickname is still there when register mode is opened again.
            if (registering) {
                OutlinedTextField(nickname, { nickname = it }, Modifier.fillMaxWidth(), label = { Text("昵称（可选）") }, singleLine = true)
            }
            // An error line is drawn only when uiState.error is non-null. The same error is
            // cleared by either mode switch below.
            uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The spinner and the disabled primary buttons both follow isLoading. The outlined
            // mode-switch buttons stay enabled while loading.
            if (uiState.isLoading) CircularProgressIndicator()
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (registering) {
                    // Clearing the error on a mode switch keeps a failed-register message from
                    // showing on the login form, and a failed-login message from showing on the
                    // register form.
                    OutlinedButton(onClick = { registering = false; onClearError() }) { Text("返回登录") }
                    Button(onClick = { onRegister(nickname) }, enabled = !uiState.isLoading) { Text("注册") }
                } else {
                    OutlinedButton(onClick = { registering = true; onClearError() }) { Text("注册") }
                    // onLogin takes no arguments, so the credentials it sends are the ones the
                    // caller already holds from onUsernameChange and onPasswordChange.
                    Button(onClick = onLogin, enabled = !uiState.isLoading) { Text("登录") }
                }
            }
        }
    }
}
