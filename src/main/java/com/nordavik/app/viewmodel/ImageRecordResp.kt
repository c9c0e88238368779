/*
 * Uploads image parts and a mode body for a date to the media API, sends the token as Bearer, and
 * returns the raw Retrofit response.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.ImageRecordResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun imageRecordResp(
    dateStr: String,
    fileParts: List<MultipartBody.Part>,
    modeBody: RequestBody,
    token: String
): Response<ImageRecordResponse> = ApiClient.mediaApi.imageRecord(dateStr, fileParts, modeBody, "Bearer $token")
