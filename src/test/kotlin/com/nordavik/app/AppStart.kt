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
 * The program's starts (README): the backend replacement on a free port, then MainActivity, and NextGenMainActivity,
 * against it. Prints the texts on screen and saves target/screenshot.png and target/screenshot-nextgen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    /** The classic start. */
    @Test fun start() = run(MainActivity::class.java, "target/screenshot.png")

    /** The program's second start, the NextGen activity. */
    @Test fun startNextGen() = run(com.nordavik.app.ui.nextgen.NextGenMainActivity::class.java, "target/screenshot-nextgen.png")

    private fun run(activity: Class<out android.app.Activity>, screenshot: String) {
        val server = StubServer.start(0)
        try {
            freshViewModelFactory()
            ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
            println("backend replacement on ${ApiClient.baseUrl}")
            ActivityScenario.launch(activity).use { scenario ->
                rule.waitForIdle()
                println("${activity.simpleName} shows:")
                screenTexts(rule).forEach { println("  $it") }
                val png = File(screenshot)
                scenario.onActivity { saveScreenshot(it, png) }
                println("screenshot: ${png.absolutePath}")
            }
        } finally {
            server.stop(0)
        }
    }
}
