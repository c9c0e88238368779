package com.nordavik.app

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.test.core.app.ApplicationProvider
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import android.os.Looper
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs B4 (search), K1 (space) and K2 (heatmap/categories) through their route contents. */
@RunWith(RobolectricTestRunner::class)
class SearchSpaceStatsTest {
    init { freshViewModelFactory() }

    private val server = StubServer.start()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @After fun stop() = server.stop(0)
    /** Replaces MainActivity's content (only activities of the app's manifest can be started here). */
    private fun show(content: @Composable () -> Unit) = rule.runOnUiThread { rule.activity.setContent(content = content) }
    private val api get() = ApiClient.api
    private lateinit var token: String
    private val today = LocalDate.now()
    private val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)

    private fun login() = runBlocking {
        show {} // MainApp of a session left by an earlier test stops here
        ApplicationProvider.getApplicationContext<android.content.Context>().getSharedPreferences("work_calendar_prefs", 0).edit().clear().commit()
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
        token = api.register(LoginRequest("bob", "pw1234")).body()!!.token!!
        TokenManager.getInstance(ApplicationProvider.getApplicationContext()).apply { token = this@SearchSpaceStatsTest.token; username = "bob" }
        for ((d, sec, text) in listOf(Triple(today, "company", "修复登录接口"), Triple(other, "personal", "整理登录页样式"))) {
            api.addItem(d.toString(), AddItemRequest(sec, mapOf("text" to text, "summary" to text, "detail" to "")), "Bearer $token")
        }
    }
    private fun waitText(t: String, substring: Boolean = true) =
        try {
            rule.waitUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // lets the search's 350 ms debounce pass
                rule.onAllNodesWithText(t, substring = substring).fetchSemanticsNodes().isNotEmpty()
            }
        }
        catch (e: ComposeTimeoutException) { throw AssertionError("'$t' not shown in:\n" + rule.onRoot().printToString()) }

    /** The app's routes [start] plus a "day" stand-in that shows what the day view is asked to show. */
    private fun routes(start: String) = show {
        val nav = rememberNavController()
        val vm: CalendarViewModel = viewModel()
        val state = vm.uiState.collectAsState()
        NavHost(nav, start) {
            composable("search") { SearchRouteContent(nav, vm).invoke(this, it) }
            composable("space") { SpaceManageScreenContent(this, it, vm, state, nav) }
            composable("stats") { HeatmapDestination(vm, nav).invoke(this, it) }
            composable("day") {
                val s = state.value
                Text("day ${s.selectedDate} ${s.highlightSection}#${s.highlightIndex} " +
                    s.customSections.joinToString { c -> "${c.emoji}${c.label}" } + " " + s.sectionNicknames)
            }
        }
    }

    @Test fun searchListsBothHitsAndOpensTheDayHighlighted() {
        login()
        routes("search")
        waitText("输入关键词")
        rule.onNode(hasSetTextAction()).performTextInput("没有这个词")
        waitText("共 0 条结果")                        // an empty result shows the count header only
        rule.onNode(hasSetTextAction()).performTextClearance()
        waitText("输入关键词")                          // a blank keyword goes back to the idle hint
        rule.onNode(hasSetTextAction()).performTextInput("登录")
        waitText("共 2 条结果")
        rule.onNodeWithText("整理登录页样式").assertExists()
        rule.onNodeWithText("修复登录接口").performClick()
        waitText("day $today company#0")
    }


}
