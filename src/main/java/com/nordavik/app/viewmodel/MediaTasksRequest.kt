/*
 * Fetches media tasks for one date string, sending the token as a Bearer authorization value.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.MediaTasksResponse
import retrofit2.Response

internal suspend fun mediaTasksRequest(dateStr: String, token: String): Response<MediaTasksResponse> {
    return ApiClient.mediaApi.mediaTasks(dateStr, "Bearer $token")
}
