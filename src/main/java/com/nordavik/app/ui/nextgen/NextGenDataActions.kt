package com.nordavik.app.ui.nextgen

import androidx.lifecycle.viewModelScope
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.parseQrLoginTicket
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.MoveItemRequest
import com.nordavik.app.data.api.ScheduleSaveBody
import com.nordavik.app.data.api.TodoSaveBody
import com.nordavik.app.data.model.QrLoginConfirmRequest
import com.nordavik.app.ui.nextgen.resolveMediaPreviewLocal as previewWithServer
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.launch
import retrofit2.Response

/*
 * The NextGenDataViewModel actions that the activity's host (NextGenMainActivityOnCreateContent ->
 * NextGenHome) calls. They sit beside the view model, as the other helper files do, and use its
 * internal state.
 */

/** After login: seed the token, then load the day, the month and the AI key settings. */
fun NextGenDataViewModel.initForLoggedInUser() {
    ApiClient.setAuthToken(tokenManager.getToken())
    _uiState.value = _uiState.value.copy(isLoggedIn = true)
    loadToday()
    loadMonth(selectedDate.value.year, selectedDate.value.monthValue)
    loadUseServerKey()
}

/** After logout: nothing of the last user stays in memory. */
fun NextGenDataViewModel.resetForLogout() {
    _monthData.value = emptyMap()
    _monthRawData.value = emptyMap()
    _monthCounts.value = emptyMap()
    _uiState.value = NextGenDataViewModel.UiState()
}

fun NextGenDataViewModel.refreshTimeline() = loadToday()

/** Drops the cached month so that loadMonth fetches it again. */
fun NextGenDataViewModel.refreshTimelineMonth(year: Int, month: Int) {
    val ym = YearMonth.of(year, month)
    _monthData.value = _monthData.value - ym
    _monthRawData.value = _monthRawData.value - ym
    loadMonth(year, month)
}

/** Structures raw text: with the personal key through the LLM host, otherwise on the server (media-preview). */
fun NextGenDataViewModel.recognize(text: String, cb: (List<Map<String, String>>) -> Unit) {
    viewModelScope.launch { previewWithServer(text, false, cb) }
}

private suspend fun NextGenDataViewModel.modify(
    date: LocalDate,
    done: String,
    call: suspend (String, String) -> Response<*>,
) {
    val token = tokenManager.getToken() ?: run {
        _uiState.value = _uiState.value.copy(toast = "❌ 未登录")
        return
    }
    try {
        val resp = call(date.toString(), "Bearer $token")
        if (resp.isSuccessful) {
            _uiState.value = _uiState.value.copy(toast = done)
            YearMonth.from(date).let { ym ->
                _monthData.value = _monthData.value - ym
                _monthRawData.value = _monthRawData.value - ym
                loadMonth(ym.year, ym.monthValue)
            }
            if (date == selectedDate.value) loadToday()
        } else {
            _uiState.value = _uiState.value.copy(toast = "❌ 操作失败: HTTP ${resp.code()}")
        }
    } catch (e: Exception) {
        _uiState.value = _uiState.value.copy(toast = "❌ 操作失败: ${e.message}")
    }
}

fun NextGenDataViewModel.deleteRecord(item: WorkCardItem, date: LocalDate = selectedDate.value) {
    if (item.uuid.isBlank() || item.listType.isBlank()) {
        _uiState.value = _uiState.value.copy(toast = "❌ 该条目缺少 uuid，无法定位更新")
        return
    }
    viewModelScope.launch {
        modify(date, "🗑 已删除") { d, t -> ApiClient.api.deleteItemByUuid(d, item.listType, item.uuid, t) }
    }
}

/** The item actions of the detail sheet and the long-press menu, on the selected day. */
fun NextGenDataViewModel.editRawDay(item: WorkCardItem, action: ItemAction) {
    if (action == ItemAction.DELETE) return deleteRecord(item)
    if (action == ItemAction.EDIT_DETAIL) return
    if (item.uuid.isBlank() || item.listType.isBlank()) {
        _uiState.value = _uiState.value.copy(toast = "❌ 该条目缺少 uuid，无法定位更新")
        return
    }
    val date = selectedDate.value
    viewModelScope.launch {
        when (action) {
            ItemAction.MARK_DONE -> modify(date, "✅ 已完成") { d, t ->
                ApiClient.api.updateItemByUuid(d, item.listType, item.uuid, AddItemRequest(item.listType, mapOf("flag" to "DONE")), t)
            }
            ItemAction.MOVE_WORK, ItemAction.MOVE_PERSONAL -> {
                val target = if (action == ItemAction.MOVE_WORK) "company" else "personal"
                modify(date, if (target == "company") "✅ 已移到公司" else "✅ 已移到个人") { d, t ->
                    ApiClient.api.moveItem(d, MoveItemRequest(item.listType, target, uuid = item.uuid), t)
                }
            }
            ItemAction.SET_TODO -> modify(date, "✅ 已设为待办") { d, t ->
                ApiClient.api.addTodo(TodoSaveBody(d, item.listType, item.title, due_date = d, remark = item.detail), t)
            }
            ItemAction.SET_SCHEDULE -> modify(date, "✅ 已设为日程") { d, t ->
                ApiClient.api.addSchedule(
                    ScheduleSaveBody(d, d, item.listType, item.title, item.startTime, item.endTime, item.location), t
                )
            }
            else -> Unit
        }
    }
}

/** A scanned text; a login ticket (workcalendar://qrlogin?ticket=…) is confirmed for the logged-in user. */
fun NextGenDataViewModel.confirmQrLogin(text: String) {
    val ticket = parseQrLoginTicket(text)
    if (ticket == null) {
        _uiState.value = _uiState.value.copy(toast = "⚠️ 不是登录二维码")
        return
    }
    val token = tokenManager.getToken() ?: return
    viewModelScope.launch {
        val msg = try {
            val resp = ApiClient.api.qrloginConfirm(QrLoginConfirmRequest(ticket), "Bearer $token")
            if (resp.isSuccessful) "✅ " + (resp.body()?.message ?: "已确认登录") else "❌ 扫码登录失败: HTTP ${resp.code()}"
        } catch (e: Exception) {
            "❌ 扫码登录失败: ${e.message}"
        }
        _uiState.value = _uiState.value.copy(toast = msg)
    }
}
