/*
 * Sends a multipart voice record for a date through the shared API client, passing the token as a
 * Bearer header.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.VoiceRecordResponse
import okhttp3.MultipartBody
import retrofit2.Response

internal suspend fun fetchVoiceRecord(dateStr: String, part: MultipartBody.Part, token: String): Response<VoiceRecordResponse> =
    ApiClient.api.voiceRecord(dateStr, part, "Bearer $token")
