package com.nordavik.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import java.io.File

/** The texts the screen shows, top to bottom (texts, field contents and icon descriptions). */
fun screenTexts(rule: ComposeTestRule): List<String> {
    val out = mutableListOf<String>()
    fun walk(n: SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }?.let { out += it }
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
        n.children.forEach(::walk)
    }
    walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return out
}

/** Draws the activity's window into a PNG (captureToImage does not work under Robolectric). */
fun saveScreenshot(activity: Activity, file: File) {
    val view = activity.window.decorView
    val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bmp))
    file.parentFile?.mkdirs()
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/**
 * Robolectric gives each test a new Application, but AndroidViewModelFactory keeps the first one in a
 * static, so view models of later tests would read that application's prefs. Forget it before a launch.
 */
fun freshViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    // The app's database and cache singletons are bound to the first test's Application too.
    listOf(com.nordavik.app.data.local.AppDatabase::class.java, com.nordavik.app.data.local.CacheRepository::class.java)
        .forEach { it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null) }
}

/** Registers [name] on NextGenMainActivity's register page (logging an earlier session out first) and waits for home. */
fun registerInNextGen(rule: ComposeTestRule, name: String, pw: String = "secret1") {
    fun waitTag(tag: String) = rule.waitUntil(30_000) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
    rule.waitForIdle()
    if (rule.onAllNodesWithTag("go_register").fetchSemanticsNodes().isEmpty()) {
        // The app's preferences can still hold an earlier test's session: log out through the app first.
        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNodeWithText("退出登录").performScrollTo().performClick()
        waitTag("go_register")
    }
    rule.onNodeWithTag("go_register").performClick()
    rule.onNodeWithTag("register_username").performTextInput(name)
    rule.onNodeWithTag("register_password").performTextInput(pw)
    rule.onNodeWithTag("register_button").performClick()
    waitTag("nextgen_home")
}

/** Ends a NextGen test: the session is written to the preferences file, which the next test's app reads. */
fun endNextGenTest(activity: Activity, server: com.sun.net.httpserver.HttpServer) {
    activity.getSharedPreferences("work_calendar_prefs", android.content.Context.MODE_PRIVATE).edit().clear().commit()
    com.nordavik.app.data.api.ApiClient.setAuthToken(null)
    server.stop(0)
}
