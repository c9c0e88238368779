/*
 * Requests the media tasks for a date through the media API and sends the token as a Bearer
 * authorization value.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.MediaTasksResponse
import retrofit2.Response

private suspend fun fetchPendingMediaTasksResp(dateStr: String, token: String): Response<MediaTasksResponse> =
    ApiClient.mediaApi.mediaTasks(dateStr, "Bearer $token")
