/*
 * Launches MainActivity under Robolectric against a StubServer on a free local port and checks the
 * login screen with a failed login. Each test gets its own server: the @Before hook points
 * ApiClient at it before the activity starts, and @After stops it.
 */
package com.nordavik.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.nordavik.app.data.api.ApiClient
import com.nordavik.stub.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Port 0 lets the system pick a free port, which is read back from server.address.
     */
    private val server = StubServer.start(0)

    @Before fun pointAtServer() {
        freshViewModelFactory()
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
    }
    @After fun stopServer() = server.stop(0)

    /** MainActivity opens on the login screen; a wrong password shows the error the server sends. */
    @Test fun opensOnLoginAndShowsServerError() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNode(hasSetTextAction() and hasText("用户名")).performTextInput("nobody")
            rule.onNode(hasSetTextAction() and hasText("密码")).performTextInput("wrong")
            rule.onNodeWithText("注册").assertExists()
            rule.onNodeWithText("登录").performClick()
            // The login request runs asynchronously, so the test polls for up to 30 seconds until
            // the error text appears.
            rule.waitUntil(30_000) { rule.onAllNodes(hasText("用户名或密码错误")).fetchSemanticsNodes().isNotEmpty() }
            // After the failed login, the login button is still there, so the screen has not
            // changed.
            rule.onNodeWithText("登录").assertExists()
        }
    }
}
