package com.nordavik.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.LoginRequest
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Points the app at [server], registers a fresh user there and stores its token as a login would. */
fun signUpAt(server: HttpServer): String {
    ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
    val name = "u" + System.nanoTime()
    val token = runBlocking { ApiClient.api.register(LoginRequest(name, "secret1")) }.body()!!.token!!
    TokenManager.getInstance(ApplicationProvider.getApplicationContext()).apply { this.token = token; username = name }
    return token
}

/** Runs the main looper until [cond] holds (network replies arrive on other threads). */
fun idleUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A raw call to the backend (for what the app itself never sends, such as the plugin's inbox). */
fun backend(server: HttpServer, token: String, method: String, path: String, json: String? = null): String {
    val c = URL("http://127.0.0.1:${server.address.port}$path").openConnection() as HttpURLConnection
    c.requestMethod = method
    c.setRequestProperty("Authorization", "Bearer $token")
    if (json != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
    }
    return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
}
