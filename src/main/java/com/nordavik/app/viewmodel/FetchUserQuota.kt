/*
 * Returns the raw Retrofit quota response, so callers must check success and body themselves.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.UserQuotaResponse

internal suspend fun CalendarViewModel.fetchUserQuota(): retrofit2.Response<UserQuotaResponse> {
    return ApiClient.api.getUserQuota()
}
