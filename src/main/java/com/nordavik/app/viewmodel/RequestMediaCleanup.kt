/*
 * Sends a media cleanup request body unchanged to the main API.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.MediaCleanupRequest
import com.nordavik.app.data.api.MediaCleanupResponse
import retrofit2.Response

/**
 * Unlike the other media calls, this call is passed no token.
 */
internal suspend fun requestMediaCleanup(body: MediaCleanupRequest): Response<MediaCleanupResponse> =
    ApiClient.api.cleanupUserMedia(body)
