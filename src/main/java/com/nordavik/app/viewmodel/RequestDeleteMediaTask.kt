/*
 * Deletes a media task for a given date through the media API.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.MediaTaskDeleteResponse
import retrofit2.Response

/**
 * The raw token gets a Bearer prefix for the auth header.
 */
internal suspend fun requestDeleteMediaTask(taskId: String, dateStr: String, token: String): Response<MediaTaskDeleteResponse> =
    ApiClient.mediaApi.deleteMediaTask(taskId, dateStr, "Bearer $token")
