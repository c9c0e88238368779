/*
 * Uploads all file parts in one image-record request and sends the token prefixed with "Bearer ".
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient
import okhttp3.MultipartBody
import okhttp3.RequestBody

private suspend fun uploadImageRecord(
    dateStr: String,
    fileParts: List<MultipartBody.Part>,
    modeBody: RequestBody,
    token: String
) = ApiClient.mediaApi.imageRecord(dateStr, fileParts, modeBody, "Bearer $token")
