/*
 * Embeds a backend page in a `WebView`, under a header row with a back button and the user's name.
 * The view is kept in a one-slot holder so the system back gesture can step through page history
 * before calling `onBack`.
 */
package com.nordavik.app.ui.webview

import android.annotation.SuppressLint
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * A backend web page shown in the app, logged in as the app's user: the token goes along as a
 * Bearer header and as the "token" cookie of the page's host.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewScreen(webUrl: String, token: String, username: String, isAdmin: Boolean, onBack: () -> Unit) {
    // Recomputed only when `token` changes; an empty token sends no `Authorization` header.
    val headers = remember(token) { if (token.isEmpty()) emptyMap() else mapOf("Authorization" to "Bearer $token") }
    // Mutable one-slot holder that survives recomposition, letting `BackHandler` reach the
    // `WebView` created inside `factory`.
    val webView = remember { arrayOfNulls<WebView>(1) }
    // Back walks the page history first, then leaves the screen.
    BackHandler { webView[0]?.takeIf { it.canGoBack() }?.goBack() ?: onBack() }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("← 返回") }
            Text(if (isAdmin) "$username（管理员）" else username, style = MaterialTheme.typography.titleMedium)
        }
        // `factory` runs only when the view is first created, so a later change of `webUrl` or
        // `token` does not reload the page.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // Setting a client makes links load inside this `WebView` instead of being
                    // handed to another app.
                    webViewClient = WebViewClient()
                    // Set before `loadUrl` so the first request already carries the cookie.
                    if (token.isNotEmpty()) CookieManager.getInstance().setCookie(webUrl, "token=$token")
                    loadUrl(webUrl, headers)
                }.also { webView[0] = it }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
