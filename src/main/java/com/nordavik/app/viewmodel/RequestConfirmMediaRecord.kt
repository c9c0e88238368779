/*
 * Confirms a pending media record for a date by sending the user's edited text with the pending
 * item's kind, paths, task id and single-item value.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.MediaConfirmRequest
import com.nordavik.app.data.model.ImageRecordResponse
import retrofit2.Response

// Null or empty client items are sent as null.
internal suspend fun requestConfirmMediaRecord(
    dateStr: String,
    editedText: String,
    pending: PendingMediaConfirm,
    targetSection: String,
    targetStartTime: String,
    clientItems: List<Map<String, String>>?,
    token: String,
): Response<ImageRecordResponse> {
    // Unlike in requestAiRecord, section and start time are passed as given even when blank, and
    // the token goes in a Bearer header.
    return ApiClient.mediaApi.mediaConfirm(
        dateStr,
        MediaConfirmRequest(
            editedText,
            pending.kind,
            pending.mediaPath,
            pending.mediaPaths,
            targetSection,
            targetStartTime,
            clientItems?.ifEmpty { null },
            pending.singleItem,
            pending.taskId,
        ),
        "Bearer $token",
    )
}
