/*
 * Posts free text for a date to the AI record endpoint, with an optional target date, section and
 * start time.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.AiRecordRequest
import com.nordavik.app.data.api.AiRecordResponse
import com.nordavik.app.data.api.ApiClient
import retrofit2.Response

// Blank target values are sent as null.
internal suspend fun requestAiRecord(
    dateStr: String,
    text: String,
    targetDate: String,
    section: String,
    startTime: String,
    token: String,
): Response<AiRecordResponse> {
    // The second field is always null and the third always true, and the token is sent as a Bearer
    // header.
    return ApiClient.aiApi.aiRecord(
        dateStr,
        AiRecordRequest(
            text,
            null,
            true,
            targetDate.ifBlank { null },
            section.ifBlank { null },
            startTime.ifBlank { null },
        ),
        "Bearer $token",
    )
}
