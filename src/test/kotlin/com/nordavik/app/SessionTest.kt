/*
 * Robolectric test that stores a session before MainActivity starts, then expects the app to skip
 * login and open on the current month with the server's data. The storedSession rule registers a
 * user and adds one personal item for today over raw HttpURLConnection, then writes the token and
 * username into TokenManager. The RuleChain makes all of this run before the activity launches.
 */
package com.nordavik.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.stub.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A1: with a session stored by an earlier run, MainActivity opens straight on the month the server holds. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val server = StubServer.start(0)
    private val base = "http://127.0.0.1:${server.address.port}/"
    private val today = LocalDate.now()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Posts body as JSON to base + path, adding a Bearer header when token is given. Any status
     * other than 200 fails the test; otherwise the response body is returned as text.
     */
    private fun post(path: String, body: String, token: String? = null): String {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { it.write(body.toByteArray()) }
        assertEquals(200, c.responseCode)
        return c.inputStream.reader().readText()
    }

    /** Before the launch: a user registered earlier with one item today, and the session kept on the device. */
    private val storedSession = object : ExternalResource() {
        // The token comes from the token field of the register response's JSON. It is used both
        // for the item request and for the session saved on the device.
        override fun before() {
            freshViewModelFactory()
            ApiClient.baseUrl = base
            val token = JsonParser.parseString(post("api/auth/register", """{"username":"gina","password":"secret1"}"""))
                .asJsonObject["token"].asString
            post("api/day/$today/item", """{"type":"personal","text":"读书"}""", token)
            TokenManager.getInstance(ApplicationProvider.getApplicationContext()).apply { username = "gina"; this.token = token }
        }
        override fun after() { server.stop(0) }
    }

    /**
     * storedSession is the outer rule, so its before runs ahead of the activity launch, and its
     * after stops the server once the activity has closed.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(storedSession).around(compose)

    @Test fun storedSessionOpensOnTheMonth() {
        // Waits up to 30 s for the exact text 个人1. It then requires the current year-and-month
        // header and no password field, which shows the login screen was skipped.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("个人1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("${today.year}年${today.monthValue}月")).assertExists()
        assertEquals(0, compose.onAllNodes(hasSetTextAction() and hasText("密码")).fetchSemanticsNodes().size)
    }
}
