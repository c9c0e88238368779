/*
 * Uploads a single part as a one-element list in its own image-record request, with the token
 * prefixed with "Bearer ".
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient
import okhttp3.MultipartBody
import okhttp3.RequestBody

private suspend fun uploadImageRecordPart(
    dateStr: String,
    part: MultipartBody.Part,
    modeBody: RequestBody,
    token: String
) = ApiClient.mediaApi.imageRecord(dateStr, listOf(part), modeBody, "Bearer $token")
