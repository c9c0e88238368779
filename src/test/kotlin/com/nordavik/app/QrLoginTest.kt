/*
 * Drives the web-login QR path end to end under Robolectric. A user registered on the stub server
 * is put into TokenManager, MainActivity is launched and the add menu's scan entry is tapped. The
 * scanner's answer is then fed back by hand through the activity shadow. Last, the test polls the
 * server's plugin status endpoint for the ticket until it reports the login confirmed and names
 * the user.
 */
package com.nordavik.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.stub.StubServer
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job K3: logged in, scan a web login QR code from the add menu, and the server sees the login confirmed. */
@RunWith(RobolectricTestRunner::class)
class QrLoginTest {
    /**
     * Clears the static view model factory and the app singletons before anything in this test
     * uses them.
     */
    init { freshViewModelFactory() }

    private val server = StubServer.start()
    @get:Rule val rule = createEmptyComposeRule()
    @After fun stop() = server.stop(0)

    /**
     * Reads the ticket's status without any auth header and returns the raw body, which the test
     * only searches with contains.
     */
    private fun status(ticket: String) =
        URL("http://127.0.0.1:${server.address.port}/api/plugin/qrlogin/status?ticket=$ticket").readText()

    @Test fun scannedTicketConfirmsTheLogin() {
        // Must precede the register call, which goes to whatever base URL is set.
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
        // Logged in as carol (the session MainActivity restores: token and user name of TokenManager).
        val token = runBlocking { ApiClient.api.register(LoginRequest("carol", "pw1234")).body()!!.token!! }
        TokenManager.getInstance(ApplicationProvider.getApplicationContext()).apply { this.token = token; username = "carol" }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        lateinit var activity: MainActivity
        // Keeps the activity instance, since its shadow is needed to see the started scanner and
        // to deliver its result.
        scenario.onActivity { activity = it }
        // The add button's presence marks the main screen as ready for the taps that follow.
        rule.waitUntil(30_000) { rule.onAllNodesWithContentDescription("添加").fetchSemanticsNodes().isNotEmpty() }

        // Granted before the tap, so any camera permission check on the scan path already passes.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithContentDescription("添加").performClick()
        rule.onNodeWithText("📷 扫码登录").performClick()
        rule.waitForIdle()
        // The scanner is started for a result, so it shows up here rather than as a plain started
        // activity.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        // CaptureActivity answers as zxing does: RESULT_OK with the scanned text under Intents.Scan.RESULT.
        shadowOf(activity).receiveResult(
            started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "workcalendar://qrlogin?ticket=T42"),
        )
        // Idling inside the condition pumps the main looper on each poll, so the app's confirm
        // call can run and its reply be handled.
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); status("T42").contains("confirmed") }
        // The status must name carol, the user whose stored session sent the confirmation.
        assertTrue(status("T42").contains("carol"))
        scenario.close()
    }
}
