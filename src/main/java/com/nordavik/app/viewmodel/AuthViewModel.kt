package com.nordavik.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.app.data.model.LoginResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.Response

data class AuthUiState(
    val username: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val isLoggedIn: Boolean = false,
    val displayName: String = "",
    val email: String? = null,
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
                resp.body() ?: resp.errorBody()?.string()?.let {
                    runCatching { com.google.gson.Gson().fromJson(it, LoginResponse::class.java) }.getOrNull()
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = "网络错误：${e.message}")
                return@launch
            }
            val token = body?.token
            if (body?.ok == true && token != null) {
                val user = body.user
                tokenManager.username = user?.username ?: s.username.trim()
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
        _uiState.value = AuthUiState()
    }
}
