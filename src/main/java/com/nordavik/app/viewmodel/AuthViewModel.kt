/*
 * Keeps login-form and password-reset state in one `StateFlow` for the UI. Login and register go
 * through `submit`, and the three reset steps go through `resetCall`. Each checks its input, sets
 * `isLoading`, calls the API in `viewModelScope`, and reads the body. When the status is not
 * successful, it parses the error body as a `LoginResponse`, so server messages still reach
 * `error`. A successful login writes the user and token into `TokenManager`, which also seeds the
 * initial state.
 */
package com.nordavik.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.PasswordResetRequest
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.app.data.model.LoginResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * `password` is cleared after a successful login or reset step; `error` is cleared whenever either
 * field is edited.
 */
data class AuthUiState(
    val username: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val isLoggedIn: Boolean = false,
    val displayName: String = "",
    val email: String? = null,
    // NextGen password reset: 1 = code sent, 2 = code verified, 3 = password reset
    val resetStep: Int = 0,
    val resetMessage: String? = null,
)

/** Login, register and logout against the backend; the session lives in [TokenManager]. */
class AuthViewModel(app: Application) : AndroidViewModel(app) {
    private val tokenManager = TokenManager.getInstance(app)

    private val _uiState = MutableStateFlow(
        AuthUiState(
            username = tokenManager.username.orEmpty(),
            isLoggedIn = tokenManager.isLoggedIn,
            displayName = tokenManager.displayName ?: tokenManager.username.orEmpty(),
        )
    )
    val uiState: StateFlow<AuthUiState> = _uiState

    init {
        // Restores the API auth header for a session saved by an earlier launch.
        if (tokenManager.isLoggedIn) ApiClient.setAuthToken(tokenManager.token)
    }

    fun updateUsername(value: String) {
        _uiState.value = _uiState.value.copy(username = value, error = null)
    }

    fun updatePassword(value: String) {
        _uiState.value = _uiState.value.copy(password = value, error = null)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun login() = submit { ApiClient.api.login(it) }

    /** Registers the typed username and password, with an optional nickname, then logs in. */
    fun register(nickname: String) = submit { ApiClient.api.register(it.copy(nickname = nickname.ifBlank { null })) }

    /**
     * Shared by login and register; `call` builds the request from a `LoginRequest` holding the
     * trimmed username and untrimmed password.
     */
    private fun submit(call: suspend (LoginRequest) -> Response<LoginResponse>) {
        val s = _uiState.value
        if (s.username.isBlank() || s.password.isBlank()) {
            _uiState.value = s.copy(error = "请输入用户名和密码")
            return
        }
        _uiState.value = s.copy(isLoading = true, error = null)
        viewModelScope.launch {
            val body = try {
                val resp = call(LoginRequest(s.username.trim(), s.password))
                // A non-2xx reply has a null `body()`. Its error JSON is parsed instead, and
                // unparseable text becomes null, which ends in "登录失败".
                resp.body() ?: resp.errorBody()?.string()?.let {
                    runCatching { com.google.gson.Gson().fromJson(it, LoginResponse::class.java) }.getOrNull()
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = "网络错误：${e.message}")
                return@launch
            }
            val token = body?.token
            // Success needs both `ok == true` and a non-null token; otherwise the server's error
            // text or "登录失败" is shown.
            if (body?.ok == true && token != null) {
                val user = body.user
                tokenManager.username = user?.username ?: s.username.trim()
                // May be null; the UI state then falls back to the stored username.
                tokenManager.displayName = user?.display_name ?: user?.nickname
                tokenManager.isAdmin = user?.is_admin == true
                tokenManager.token = token
                _uiState.value = _uiState.value.copy(
                    isLoading = false, isLoggedIn = true, password = "",
                    displayName = tokenManager.displayName ?: tokenManager.username.orEmpty(),
                )
            } else {
                _uiState.value = _uiState.value.copy(isLoading = false, error = body?.error ?: "登录失败")
            }
        }
    }

    fun logout() {
        tokenManager.clear()
        ApiClient.setAuthToken(null)
        // Resets to defaults rather than copying, so the username field is emptied too.
        _uiState.value = AuthUiState()
    }

    // region NextGen password reset
    /** Sends a reset code to the mailbox of the typed username. */
    fun forgotPassword() = resetCall(1, "验证码已发送，请查收") { ApiClient.api.forgotPassword(PasswordResetRequest(it)) }

    fun verifyCode(code: String) = resetCall(2, "验证码正确，请设置新密码") {
        ApiClient.api.verifyResetCode(PasswordResetRequest(it, code.trim()))
    }

    fun resetPassword(code: String, newPassword: String) = resetCall(3, "密码已重置，请用新密码登录") {
        ApiClient.api.resetPassword(PasswordResetRequest(it, code.trim(), newPassword))
    }

    /**
     * `step` is stored in `resetStep` only when the server answers `ok`; a failure keeps the
     * previous step and sets `error`.
     */
    private fun resetCall(step: Int, done: String, call: suspend (String) -> Response<LoginResponse>) {
        val name = _uiState.value.username.trim()
        if (name.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "请输入用户名")
            return
        }
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            val body = try {
                val resp = call(name)
                resp.body() ?: resp.errorBody()?.string()?.let {
                    runCatching { com.google.gson.Gson().fromJson(it, LoginResponse::class.java) }.getOrNull()
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = "网络错误：${e.message}")
                return@launch
            }
            _uiState.value = if (body?.ok == true) {
                _uiState.value.copy(isLoading = false, resetStep = step, resetMessage = done, password = "")
            } else {
                _uiState.value.copy(isLoading = false, error = body?.error ?: "操作失败")
            }
        }
    }
    // endregion
}
