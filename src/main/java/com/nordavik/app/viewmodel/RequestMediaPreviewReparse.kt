/*
 * Asks the media API to reparse the preview at path using newText, sending the token prefixed with
 * "Bearer ", and returns the unchecked response.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.MediaPreviewRequest
import com.nordavik.app.data.api.MediaPreviewResponse

internal suspend fun CalendarViewModel.requestMediaPreviewReparse(path: String, newText: String, token: String): retrofit2.Response<MediaPreviewResponse> {
    return ApiClient.mediaApi.reparsePreview(MediaPreviewRequest(path, newText), "Bearer $token")
}
