package com.nordavik.app

import androidx.activity.compose.setContent
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.rules.RuleChain
import org.junit.rules.ExternalResource
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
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
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs B4 (search), K1 (space) and K2 (heatmap/categories): bob's session is stored before MainActivity starts. */
@RunWith(RobolectricTestRunner::class)
class SearchSpaceStatsTest {
    private val server = StubServer.start()
    private val rule = createAndroidComposeRule<MainActivity>()
    private val api get() = ApiClient.api
    private lateinit var token: String
    private val today = LocalDate.now()
    private val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)

    /** Before the launch: bob registered with an item today and one on [other], logged in, so MainActivity opens MainApp. */
    private val session = object : ExternalResource() {
        override fun before() = runBlocking {
            freshViewModelFactory()
            ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
            token = api.register(LoginRequest("bob", "pw1234")).body()!!.token!!
            TokenManager.getInstance(ApplicationProvider.getApplicationContext()).apply { token = this@SearchSpaceStatsTest.token; username = "bob" }
            for ((d, sec, text) in listOf(Triple(today, "company", "修复登录接口"), Triple(other, "personal", "整理登录页样式"))) {
                api.addItem(d.toString(), AddItemRequest(sec, mapOf("text" to text, "summary" to text, "detail" to "")), "Bearer $token")
            }
        }
        override fun after() { server.stop(0) }
    }
    @get:Rule val rules: RuleChain = RuleChain.outerRule(session).around(rule)
    /** Replaces MainActivity's content (only activities of the app's manifest can be started here). */
    private fun show(content: @Composable () -> Unit) = rule.runOnUiThread { rule.activity.setContent(content = content) }

    private fun click(t: String) = rule.onNode(hasText(t) and hasClickAction()).apply { runCatching { performScrollTo() } }.performClick()
    private fun tab(t: String) {
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(t) and hasRole(Role.Tab)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText(t) and hasRole(Role.Tab)).performClick()
    }
    private fun hasRole(r: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, r)
    private fun waitText(t: String, substring: Boolean = true) =
        try {
            rule.waitUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // lets the search's 350 ms debounce pass
                rule.onAllNodesWithText(t, substring = substring).fetchSemanticsNodes().isNotEmpty()
            }
        }
        catch (e: ComposeTimeoutException) { throw AssertionError("'$t' not shown in: " + screenTexts(rule)) }

    /** The search route plus a "day" stand-in that shows what the day view is asked to show. */
    private fun routes(start: String) = show {
        val nav = rememberNavController()
        val vm: CalendarViewModel = viewModel()
        val state = vm.uiState.collectAsState()
        NavHost(nav, start) {
            composable("search") { SearchRouteContent(nav, vm).invoke(this, it) }
            composable("day") {
                val s = state.value
                Text("day ${s.selectedDate} ${s.highlightSection}#${s.highlightIndex}")
            }
        }
    }

    @Test fun searchListsBothHitsAndOpensTheDayHighlighted() {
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

    @Test fun addRenameDeleteCustomSectionAndSaveNickname() {
        openSpace()
        click("新增自定义分区")
        rule.onNode(hasSetTextAction() and hasText("分区名称")).performTextInput("学习")
        click("📚")
        click("新增")
        scrollTo(hasText("改名")) // the new section's card, once the list is reloaded
        val added = runBlocking { api.getCustomSections().body()!!.single() }
        assertEquals(listOf("学习", "📚", "#3B82F6"), listOf(added.label, added.emoji, added.color))

        click("改名")
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("读书")
        scrollTo(hasText("保存")); click("保存")
        rule.waitUntil(30_000) { runBlocking { api.getCustomSections().body()!!.single().label } == "读书" }
        scrollTo(hasText("公司工作"))
        rule.onAllNodesWithText("改昵称")[0].performClick() // the company card comes first
        rule.onNode(hasSetTextAction()).performTextInput("本职")
        scrollTo(hasText("保存")); click("保存")
        rule.waitUntil(30_000) { runBlocking { api.getSectionNicknames().body() } == mapOf("company" to "本职") }

        // The day view shows the nickname, and the custom section once it holds an item (added here through the API).
        runBlocking { api.addItem(today.toString(), AddItemRequest(added.key!!, mapOf("text" to "读完一章", "summary" to "读完一章", "detail" to "")), "Bearer $token") }
        rule.onNodeWithContentDescription("返回").performClick()
        tab("日视图")
        waitText("本职")
        rule.onAllNodes(hasScrollToNodeAction())[0].performTouchInput { swipeDown() } // pull to refresh: the item came from elsewhere
        scrollTo(hasText("📚 读书", substring = true))
        val spinner = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
        rule.waitUntil(30_000) { rule.onAllNodes(spinner).fetchSemanticsNodes().isEmpty() }
        // Offline, on a day with nothing cached: a refresh that changes nothing ends too.
        val base = ApiClient.baseUrl
        ApiClient.baseUrl = "http://127.0.0.1:1/"
        scrollTo(hasContentDescription("后一天")); rule.onNodeWithContentDescription("后一天").performClick()
        tab("日视图"); tab("日视图") // a double tap on the shown tab refreshes the day
        rule.waitUntil(30_000) { rule.onAllNodes(spinner).fetchSemanticsNodes().isEmpty() }
        ApiClient.baseUrl = base

        openSpace()
        scrollTo(hasText("删除")); click("删除")
        rule.waitUntil(30_000) { runBlocking { api.getCustomSections().body()!! }.isEmpty() }
    }

    /** Settings tab → 显示 → 管理空间 (the settings page may still be on 显示). */
    private fun openSpace() {
        tab("设置")
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("👁 显示") or hasText("🗂 管理空间")).fetchSemanticsNodes().isNotEmpty() }
        if (rule.onAllNodesWithText("🗂 管理空间").fetchSemanticsNodes().isEmpty()) click("👁 显示")
        click("🗂 管理空间")
        waitText("公司工作")
    }

    /** Waits until a lazy list holds a node matching [m] and scrolls it into view (items off the small screen aren't composed). */
    private fun scrollTo(m: SemanticsMatcher) = try {
        rule.waitUntil(30_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(m) }.isSuccess }
    } catch (e: ComposeTimeoutException) { throw AssertionError("$m not found in: " + screenTexts(rule)) }

    @Test fun heatmapShowsDaysWithItemsAndACategoryListsItsItems() {
        tab("统计")
        waitText("本月 2 天有记录，共 2 条")
        val cat = runBlocking { api.getCategories(null, null, "Bearer $token").body()!!.categories }.first()
        waitText(cat.name)
        click(cat.name)
        waitText("• ${cat.items.first()}")
        click("${today.dayOfMonth}")
        waitText("💼 公司工作") // the day view of today
        tab("统计") // the tab shows the heatmap again, not the day pushed over it
        waitText("本月 2 天有记录，共 2 条")
    }
}
