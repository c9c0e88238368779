package com.nordavik.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.nordavik.app.data.api.ApiClient
import com.nordavik.stub.StubServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start (README): the backend replacement on a free port, then MainActivity against it.
 * Prints the texts on screen and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val server = StubServer.start(0)
        try {
            freshViewModelFactory()
            ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
            println("backend replacement on ${ApiClient.baseUrl}")
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                rule.waitForIdle()
                println("MainActivity shows:")
                screenTexts(rule).forEach { println("  $it") }
                val png = File("target/screenshot.png")
                scenario.onActivity { saveScreenshot(it, png) }
                println("screenshot: ${png.absolutePath}")
            }
        } finally {
            server.stop(0)
        }
    }
}
