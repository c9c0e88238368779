/*
 * Sends one multipart voice part for a date through ApiClient.mediaApi, prefixing the token with
 * "Bearer ".
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.VoiceRecordResponse
import okhttp3.MultipartBody
import retrofit2.Response

/**
 * Returns the raw Retrofit Response, so the caller must check its status and body itself.
 */
suspend fun requestVoiceRecord(
    dateStr: String,
    part: MultipartBody.Part,
    token: String,
): Response<VoiceRecordResponse> = ApiClient.mediaApi.voiceRecord(
    dateStr,
    part,
    "Bearer $token",
)
