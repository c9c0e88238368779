/*
 * Draws the NextGen login and register pages from one AuthViewModel. Username, password, loading
 * flag, error, reset step and reset message all come from its uiState. Values only one page uses
 * (the reset code, the new password, the nickname and whether the reset form is showing) live in
 * local remembered state. Because username and password sit in the shared state, text typed on one
 * page still shows on the other. The reset form moves through steps set by the view model, and
 * each button press hands the collected values to the matching view model call.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.viewmodel.AuthViewModel

/** NextGen login, with the forgotten-password flow (code, then new password) on the same page. */
@Composable
fun LoginScreen(vm: AuthViewModel, onGoRegister: () -> Unit) {
    // Collected on every emission of uiState, so each field, button label and message below
    // recomposes when the view model changes its state.
    val s by vm.uiState.collectAsState()
    // Chooses between the sign-in form and the reset form. It is kept only while this composable
    // stays in composition, so it starts as false on a fresh entry.
    var forgot by remember { mutableStateOf(false) }
    // The reset code and new password are held here rather than in the view model, and reach it
    // only when the reset button is pressed.
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(if (forgot) "找回密码" else "工作日历 · NextGen", style = MaterialTheme.typography.headlineSmall, color = NextGenColors.primary)
        Spacer(Modifier.height(24.dp))
        // remember(vm) keeps the same change callback across recompositions and builds a new one
        // only when a different view model is passed in.
        OutlinedTextField(s.username, remember(vm) { UpdateUsername(vm) }, label = { Text("用户名") },
            singleLine = true, modifier = Modifier.fillMaxWidth().testTag("login_username"))
        if (!forgot) {
            OutlinedTextField(s.password, remember(vm) { UpdatePassword(vm) }, label = { Text("密码") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth().testTag("login_password"))
            Spacer(Modifier.height(16.dp))
            Button(onClick = LoginAction(vm), enabled = !s.isLoading, modifier = Modifier.fillMaxWidth().testTag("login_button")) {
                Text(if (s.isLoading) "登录中…" else "登录")
            }
            TextButton(onClick = onGoRegister, modifier = Modifier.testTag("go_register")) { Text("没有账号？注册") }
            // Clears any sign-in error before switching, so it does not appear under the reset
            // form.
            TextButton(onClick = { vm.clearError(); forgot = true }, modifier = Modifier.testTag("go_forgot")) { Text("忘记密码") }
        } else {
            // At step 0, or any value outside 1..2, only the username shows, so the first press
            // asks for a code. Step 1 adds the code field, and step 2 keeps it and adds the new
            // password.
            if (s.resetStep in 1..2) {
                // Input is trimmed on each keystroke, so spaces pasted around a code never reach
                // verifyCode or resetPassword.
                OutlinedTextField(code, { code = it.trim() }, label = { Text("验证码") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("reset_code"))
            }
            if (s.resetStep == 2) {
                OutlinedTextField(newPassword, { newPassword = it }, label = { Text("新密码") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth().testTag("reset_new_password"))
            }
            Spacer(Modifier.height(16.dp))
            // The action follows the current step. At step 1 the entered code goes to verifyCode,
            // and at step 2 the same code goes with the new password to resetPassword. Otherwise
            // forgotPassword is called, which takes no argument from this screen.
            Button(
                onClick = {
                    when (s.resetStep) {
                        1 -> vm.verifyCode(code)
                        2 -> vm.resetPassword(code, newPassword)
                        else -> vm.forgotPassword()
                    }
                },
                enabled = !s.isLoading, modifier = Modifier.fillMaxWidth().testTag("reset_button"),
            ) { Text(when (s.resetStep) { 1 -> "校验验证码"; 2 -> "重设密码"; else -> "发送验证码" }) }
            s.resetMessage?.let { Text(it, color = NextGenColors.primaryDeep, modifier = Modifier.testTag("reset_message")) }
            // Leaves the reset form and drops the local code and new password. The reset step
            // lives in the view model and is not changed here.
            TextButton(onClick = { vm.clearError(); forgot = false; code = ""; newPassword = "" }) { Text("返回登录") }
        }
        // Errors show under either form, in a fixed color and with a test tag for UI tests.
        s.error?.let { Text(it, color = Color(0xFFC62828), modifier = Modifier.testTag("login_error")) }
    }
}

/** NextGen register page: username, password and an optional nickname. */
@Composable
fun RegisterScreen(vm: AuthViewModel, onBack: () -> Unit) {
    val s by vm.uiState.collectAsState()
    // The nickname is local only and reaches the view model solely through the register action
    // when the button is pressed. If left blank, an empty string is passed.
    var nickname by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("注册账号", style = MaterialTheme.typography.headlineSmall, color = NextGenColors.primary)
        Spacer(Modifier.height(24.dp))
        // Uses the same shared username and password as the login page, so text typed there
        // carries over.
        OutlinedTextField(s.username, remember(vm) { UpdateUsername(vm) }, label = { Text("用户名") },
            singleLine = true, modifier = Modifier.fillMaxWidth().testTag("register_username"))
        OutlinedTextField(s.password, remember(vm) { UpdatePassword(vm) }, label = { Text("密码") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth().testTag("register_password"))
        OutlinedTextField(nickname, { nickname = it }, label = { Text("昵称（可选）") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("register_nickname"))
        Spacer(Modifier.height(16.dp))
        // RegisterAction(vm) is called inside the click lambda, so it receives the nickname as it
        // stands at the moment of the press.
        Button(onClick = { RegisterAction(vm)(nickname) }, enabled = !s.isLoading, modifier = Modifier.fillMaxWidth().testTag("register_button")) {
            Text(if (s.isLoading) "注册中…" else "注册")
        }
        // Clears the error before going back, so a registration error does not appear on the login
        // page.
        TextButton(onClick = remember(vm) { { ClearAuthErrorAction(vm)(); onBack() } }) { Text("返回登录") }
        s.error?.let { Text(it, color = Color(0xFFC62828), modifier = Modifier.testTag("register_error")) }
    }
}
