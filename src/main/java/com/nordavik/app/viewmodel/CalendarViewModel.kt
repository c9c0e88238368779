package com.nordavik.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.CacheRepository
import com.nordavik.app.data.local.ConflictResult
import com.nordavik.app.data.local.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CalendarViewModel : ViewModel() {

    private val tokenManager = TokenManager.getInstance()
    private val cache: CacheRepository = CacheRepository.getInstance()

    private val _uiState = MutableStateFlow(CalendarUiState())
    val uiState: StateFlow<CalendarUiState> = _uiState

    // 查询指定日期的完整工作数据：缓存命中立即返回，后台静默向服务端刷新
    fun loadDayData(dateStr: String, forceRefresh: Boolean = false) {
        viewModelScope.launch {
            // Clearing the shown data first lets the cached snapshot below repopulate it;
            // otherwise existing data would block that step.
            if (forceRefresh) _uiState.value = _uiState.value.copy(dayData = null)

            // 1) 立即返回缓存（不管是在线还是离线场景）
            val cached = cache.getDaySnapshot(dateStr)
            val cachedDayData = cache.snapshotToDayData(cached)
            // Cache only fills an empty screen, so it never replaces data already shown.
            if (cachedDayData != null && _uiState.value.dayData == null) {
                _uiState.value = _uiState.value.copy(dayData = cachedDayData, errorMessage = null)
            }

            // 2) 后台静默同步服务端差异
            try {
                val token = tokenManager.getToken()
                // Without a token no request is made and no error is set; any cached data stays as
                // shown.
                if (token != null) {
                    val response = ApiClient.api.getDayData(dateStr, "Bearer $token")
                    if (response.isSuccessful && response.body() != null) {
                        val serverData = response.body()!!
                        // 检测冲突：只有缓存中有基线且与服务端不同时才算冲突
                        val hadConflictToResolve = suppressConflictDates.remove(dateStr)
                        val conflict = cache.detectConflict(cached, serverData)
                        if (hadConflictToResolve) {
                            // 冲突已处理：静默同步基线即可
                            cache.saveDaySnapshot(dateStr, serverData, "server")
                            cache.saveDayItems(dateStr, serverData)
                            _uiState.value = _uiState.value.copy(
                                dayData = serverData,
                                errorMessage = null,
                                error = false
                            )
                        } else if (conflict != ConflictResult.NONE && conflict != ConflictResult.SERVER_NEW) {
                            // The cached baseline and shown data are left as they are, so the
                            // conflict can be compared against the unchanged baseline.
                            maybeQueueConflict(cached!!, serverData, dateStr, entityId = "")
                            // 暂不覆盖基线，直到用户选择
                        } else {
                            // 同步到本地缓存
                            cache.saveDaySnapshot(dateStr, serverData, "server")
                            cache.saveDayItems(dateStr, serverData)
                            _uiState.value = _uiState.value.copy(
                                dayData = serverData,
                                errorMessage = null,
                                error = false
                            )
                        }
                    } else if (cachedDayData != null) {
                        // 请求失败但有缓存：标记错误，继续展示缓存
                        _uiState.value = _uiState.value.copy(error = true)
                    }
                }
            } catch (e: Exception) {
                // 有缓存就安静降级；没缓存才展示错误
                if (cachedDayData != null) {
                    // Clearing the message keeps a stale error text from appearing over cached
                    // data.
                    _uiState.value = _uiState.value.copy(errorMessage = null, error = true)
                } else {
                    _uiState.value = _uiState.value.copy(errorMessage = e.message)
                }
            } finally {
                // Runs after success, failure or a missing token alike.
                refreshCachedCount()
            }
        }
    }

}
