package com.nordavik.app.data.api

import android.content.Context
import com.nordavik.app.WorkCalendarApp
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit clients of the backend. [baseUrl] is the one setting that says where the backend
 * answers; it defaults to this machine and can be set with the system property wc.server.
 */
object ApiClient {
    var baseUrl: String = System.getProperty("wc.server") ?: "http://127.0.0.1:8080/"
        set(value) {
            field = value
            clients = null
        }

    /** The raw token, as TokenManager stores it; callers add "Bearer " themselves. */
    private var token: String? = null

    @get:JvmName("authTokenValue")
    val authToken: String?
        get() = WorkCalendarApp.appContext
            ?.getSharedPreferences("work_calendar_prefs", Context.MODE_PRIVATE)
            ?.getString("jwt_token", null) ?: token

    fun setAuthToken(token: String?) {
        this.token = token
    }

    fun getAuthToken(): String? = authToken

    private var clients: Pair<WorkCalendarApi, WorkCalendarApi>? = null

    val api: WorkCalendarApi get() = clients().first
    val mediaApi: WorkCalendarApi get() = clients().second
    val aiApi: WorkCalendarApi get() = clients().second
    val apiService: WorkCalendarApi get() = clients().first

    @Synchronized
    private fun clients(): Pair<WorkCalendarApi, WorkCalendarApi> =
        clients ?: (build(30) to build(300)).also { clients = it }

    private fun build(readSeconds: Long): WorkCalendarApi {
        // Adds the token where a call has no Authorization header, and the scheme where it lacks one.
        val http = OkHttpClient.Builder()
            .readTimeout(readSeconds, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val req = chain.request()
                val header = req.header("Authorization")
                val token = if (header.isNullOrBlank()) authToken else header
                chain.proceed(
                    if (token.isNullOrBlank()) req
                    else req.newBuilder().header("Authorization", if (token.startsWith("Bearer ")) token else "Bearer $token").build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WorkCalendarApi::class.java)
    }
}
