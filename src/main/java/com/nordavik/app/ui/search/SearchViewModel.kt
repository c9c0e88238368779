/*
 * Runs a debounced keyword search and publishes its progress through a single StateFlow of
 * SearchUiState. Each call cancels the pending job, waits 350 ms, reads the stored token and calls
 * the search API with a Bearer header. Every state change copies the previous state, so fields
 * that are not set carry over.
 */
package com.nordavik.app.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 全局搜索界面 ViewModel
 *
 * 防抖 350ms。
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val tokenManager = TokenManager(application)

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState

    private var searchJob: Job? = null

    /** 输入关键词后调用，350ms 防抖 */
    fun search(keyword: String) {
        // Cancelling here means that, of keywords typed within 350 ms of each other, only the last
        // one reaches the server.
        searchJob?.cancel()
        val kw = keyword.trim()
        // Input that is empty after trimming, such as "  ", resets the state and sends no request.
        if (kw.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                isSearching = false,
                results = emptyList(),
                searched = false,
                error = null
            )
            return
        }

        // The loading flag is set before the delay, so the loading state shows during the debounce
        // wait.
        _uiState.value = _uiState.value.copy(isSearching = true, error = null)

        searchJob = viewModelScope.launch {
            delay(350)
            try {
                // With no token the search stops quietly, keeping the earlier results and searched
                // flag.
                val token = tokenManager.getToken() ?: run {
                    _uiState.value = _uiState.value.copy(isSearching = false)
                    return@launch
                }
                val resp = ApiClient.api.search(kw, "Bearer $token")
                // A body with a non-zero code still shows its results, but with an error message.
                if (resp.isSuccessful && resp.body() != null) {
                    val body = resp.body()!!
                    _uiState.value = _uiState.value.copy(
                        isSearching = false,
                        results = body.results ?: emptyList(),
                        searched = true,
                        error = if (body.code == 0) null else "搜索出错"
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isSearching = false,
                        results = emptyList(),
                        searched = true,
                        error = "服务器错误(${resp.code()})"
                    )
                }
            } catch (e: Exception) {
                // On an exception, the previous results stay in place and only the error text
                // changes.
                _uiState.value = _uiState.value.copy(
                    isSearching = false,
                    error = "搜索失败：${e.message ?: "网络错误"}"
                )
            }
        }
    }
}
