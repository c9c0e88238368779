package com.nordavik.app

import android.os.Looper
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.LoginRequest
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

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

/** Every text on screen, dialogs included (for failure messages). */
fun shownTexts(rule: androidx.compose.ui.test.junit4.ComposeTestRule): List<String> =
    rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { root ->
        fun walk(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
            (n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + n.children.flatMap(::walk)
        walk(root)
    }

/** [file] as a PNG of [text] ([top] px down, in an image [height] px tall), drawn black on white with the JVM's own fonts (so under any Robolectric graphics mode). */
fun textImage(file: File, text: String, top: Int = 0, height: Int = 90): File = file.apply {
    val img = BufferedImage(40 + 26 * text.length, height, BufferedImage.TYPE_INT_RGB)
    img.createGraphics().run {
        color = java.awt.Color.WHITE; fillRect(0, 0, img.width, img.height)
        color = java.awt.Color.BLACK; font = Font(Font.SANS_SERIF, Font.PLAIN, 40); drawString(text, 20, top + 60); dispose()
    }
    ImageIO.write(img, "png", this)
}
