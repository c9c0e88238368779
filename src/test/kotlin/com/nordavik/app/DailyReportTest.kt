/*
 * Drives the daily-report screens of MainActivity through Compose test actions against a
 * StubServer started for each test instance, checking both what the screen shows and what the
 * server holds afterwards. Each test calls login first, which points ApiClient.baseUrl at this
 * server's port, registers a user and stores its token in TokenManager; only after that can addDoc
 * or the direct api calls seed state. show replaces MainActivity's content with a single screen,
 * while waitText and waitListed poll the semantics tree for up to 30 seconds, so every step waits
 * for the reload that the previous step started.
 */
package com.nordavik.app

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportDoc
import com.nordavik.app.data.api.DailyReportDocRequest
import com.nordavik.app.data.api.DailyReportFillRequest
import com.nordavik.app.data.api.DailyReportSaveRequest
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.app.ui.dailyreport.DailyReportScreen
import com.nordavik.app.ui.dailyreport.SaveDailyReportEditAction
import com.nordavik.stub.StubServer
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Daily report jobs L1–L4 through the report screens against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DailyReportTest {
    /**
     * Runs in the instance initializer, so it happens before the compose rule starts MainActivity
     * for this test.
     */
    init { freshViewModelFactory() }

    /**
     * A new server per test instance; its port is read back in login, so nothing depends on a
     * fixed port.
     */
    private val server = StubServer.start()
    /**
     * The rule starts MainActivity before the test body runs, that is, before login stores a
     * token, which is why the first test still meets the login screen.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Stops this instance's server with no delay once the test ends.
     */
    @After fun stop() = server.stop(0)
    /** Replaces MainActivity's content (only activities of the app's manifest can be started here). */
    private fun show(content: @Composable () -> Unit) = rule.runOnUiThread { rule.activity.setContent(content = content) }
    /**
     * A getter rather than a stored value, so every use reads ApiClient.api as it is after login
     * has changed baseUrl.
     */
    private val api get() = ApiClient.api
    /**
     * Set only by login; reading it in a test that never called login throws.
     */
    private lateinit var token: String

    /**
     * The order matters: baseUrl is set first so that register goes to this test's server, and the
     * token is stored only once the server has issued it.
     */
    private fun login() = runBlocking {
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
        token = api.register(LoginRequest("alice", "pw1234")).body()!!.token!!
        // Inside apply a bare token would mean TokenManager's own property, hence the qualified
        // this@DailyReportTest.
        TokenManager.getInstance(rule.activity).apply { token = this@DailyReportTest.token; username = "alice" }
    }
    /**
     * Matches by substring; on timeout the AssertionError carries the printed semantics tree, so a
     * failure shows what was on screen instead.
     */
    private fun waitText(t: String) =
        try { rule.waitUntil(30_000) { rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() } }
        catch (e: ComposeTimeoutException) { throw AssertionError("'$t' not shown in:\n" + rule.onRoot().printToString()) }
    /**
     * Creates the document through the API and returns the docId of the last entry in the reply,
     * so it relies on the server listing the new document last.
     */
    private fun addDoc(name: String, url: String = "") =
        runBlocking { api.addDailyReportDoc(DailyReportDocRequest(name = name, type = "kingsoft", url = url)).body()!!.docs!!.last().docId }


    @Test fun addRenameDeleteDocumentsAndSetToken() {
        login() // alice exists; she logs in on MainActivity's login screen and opens the list from the add menu
        rule.onNode(hasSetTextAction() and hasText("用户名")).performTextInput("alice")
        rule.onNode(hasSetTextAction() and hasText("密码")).performTextInput("pw1234")
        rule.onNode(hasText("登录") and hasClickAction()).performClick()
        // The add button shows only after the login has gone through and the main screen is
        // composed.
        rule.waitUntil(30_000) { rule.onAllNodesWithContentDescription("添加").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("添加").performClick()
        rule.onNodeWithText("📝 日报填写").performClick()
        waitText("还没有填报工作项")
        for (n in listOf("周报A", "周报B")) {
            rule.onNodeWithContentDescription("新增").performClick()
            // Checked before anything is typed: with the name field still empty the create button
            // stays disabled.
            rule.onNode(hasText("新建") and hasClickAction()).assertIsNotEnabled() // an empty name can't be sent
            rule.onNode(hasSetTextAction()).performTextInput(n)
            rule.onNode(hasText("新建") and hasClickAction()).performClick()
            waitListed(n)
        }
        // A long press opens the document's menu with rename and delete.
        rule.onNodeWithText("周报A").performTouchInput { longClick() }
        rule.onNodeWithText("重命名").performClick()
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("周报甲")
        rule.onNode(hasText("保存") and hasClickAction()).performClick()
        waitListed("周报甲")
        rule.onNodeWithText("周报B").performTouchInput { longClick() }
        rule.onNodeWithText("删除").performClick()
        // The first delete click picked the menu entry; this one, with a click action, is the
        // button of the dialog that follows.
        rule.onNode(hasText("删除") and hasClickAction()).performClick() // the confirmation
        rule.waitUntil(30_000) { rule.onAllNodesWithText("周报B").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("设置 Token").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("tok-123456789")
        rule.onNode(hasText("保存") and hasClickAction()).performClick()
        waitText("金山已配置")
        // After the UI steps, the server must hold only the renamed document and report a stored
        // token.
        val docs = runBlocking { api.getDailyReportDocs().body()!! }
        assertEquals(listOf("周报甲"), docs.docs!!.map { it.name })
        assertEquals(true, docs.hasKdocsToken)
        rule.onNodeWithText("周报甲").performClick()
        waitText("当前文档：周报甲")
    }
    /** A rename the server refuses (the document was deleted elsewhere) says so and keeps the edit target. */
    @Test fun refusedRenameKeepsTheEditTarget() {
        login()
        val id = addDoc("周报A")
        runBlocking { api.deleteDailyReportDoc(id) }
        val editDoc = mutableStateOf<DailyReportDoc?>(DailyReportDoc(docId = id, name = "周报A"))
        fun <T> st(v: T) = mutableStateOf(v)
        runBlocking {
            // Calls the save action directly inside runBlocking, passing this runBlocking scope as
            // its coroutine scope, with each state wrapped by st; the document was deleted just
            // before, so the server answers 404.
            SaveDailyReportEditAction(st(false), editDoc, st("周报甲"), rule.activity, this, st(false), st<String?>(null),
                st(emptyList()), st<String?>(null), st(false), st(false))()
        }
        // The toast is posted to the main looper, so it must run before ShadowToast can read it.
        ShadowLooper.idleMainLooper()
        assertEquals("❌ 保存失败：404", ShadowToast.getTextOfLatestToast())
        assertEquals(id, editDoc.value?.docId)
    }

    /** [name] shown in the list (not in a dialog's field): the list has reloaded. */
    private fun waitListed(name: String) = rule.waitUntil(30_000) {
        // Excluding text fields keeps the name still typed in the dialog from satisfying the wait
        // before the list has reloaded.
        rule.onAllNodes(hasText(name) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun setLinkTokenAndRule() {
        login()
        val id = addDoc("日报")
        show { DailyReportScreen(onBack = {}, savedUserId = "alice", docId = id) }
        waitText("当前文档：日报")
        // Both fields are found by their label text.
        rule.onNodeWithText("金山文档 URL", substring = true).performTextInput("https://kdocs.example/l/abc")
        rule.onNodeWithText("粘贴 Token").performTextInput("tok-123456789")
        rule.onNodeWithText("💾 保存链接和Token").performScrollTo().performClick()
        waitText("日报配置已保存")
        val docs = runBlocking { api.getDailyReportDocs().body()!! }
        assertEquals("https://kdocs.example/l/abc", docs.docs!!.single().url)
        assertEquals(true, docs.hasKdocsToken)
        rule.onNodeWithText("识别文档结构").performScrollTo().performClick()
        waitText("日期按行向下排列")
        rule.onNodeWithText("保存规则").performScrollTo().performClick()
        // Polls the server rather than the screen; the safe call turns a null ruleText into false,
        // so the loop keeps waiting until the rule is stored.
        rule.waitUntil(30_000) {
            runBlocking { api.getDailyReportDocs().body()!!.docs!!.single().ruleText }?.startsWith("日期按行向下排列") == true
        }
    }

    @Test fun previewSelectDaysAndFill() {
        login()
        val id = addDoc("日报", "https://kdocs.example/l/abc")
        val today = LocalDate.now()
        // A second day in the same month: if today is the 15th this gives the 1st, and if today is
        // the 1st it gives the 2nd, which is never in another month.
        val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)
        runBlocking {
            for ((d, text) in listOf(today to "修复登录", other to "评审方案")) {
                api.addItem(d.toString(), AddItemRequest("company", mapOf("text" to text, "summary" to text, "detail" to "")), "Bearer $token")
            }
        }
        show { DailyReportScreen(onBack = {}, savedUserId = "alice", docId = id) }
        waitText("当前文档：日报")
        // Picking the current month puts both seeded days into the preview, hence the expected "预览
        // 2 天".
        rule.onNodeWithText("本月").performScrollTo().performClick()
        rule.onNodeWithText("📤 填写日报").performScrollTo().performClick()
        waitText("预览 2 天")
        rule.onNodeWithText(other.toString()).performScrollTo().performClick() // untick the other day
        // The button's label now carries the count of days still ticked, one.
        rule.onNodeWithText("📤 填写日报(1天)").performScrollTo().performClick()
        waitText("已填写 1 天")
        // single fails unless exactly one fill run was recorded.
        val run = runBlocking { api.getAutoFillHistory().body()!!.history!!.single() }
        assertEquals(1, run.cells_written)
    }

    @Test fun saveWeeklyAutoFillAndSeeHistory() {
        login()
        val today = LocalDate.now()
        runBlocking {
            // The config and one fill run go in through the API before the screen opens, so the
            // history list already has an entry to show.
            api.setMyDailyReportConfig(DailyReportSaveRequest(dailyReportUrl = "https://kdocs.example/l/abc"))
            api.fillDailyReport(DailyReportFillRequest(today.year, today.monthValue))
        }
        show { DailyReportScreen(onBack = {}, savedUserId = "alice") }
        waitText("kdocs.example") // the saved config has loaded, so it no longer resets the choices below
        rule.onNodeWithText("每周").performScrollTo().performClick()
        rule.onNodeWithText("周一").performScrollTo().performClick()
        rule.onNodeWithText("周三").performScrollTo().performClick()
        rule.onNodeWithText("💾 保存定时自动填报设置").performScrollTo().performClick()
        // Ticking Monday and Wednesday under weekly is expected to be stored as the day numbers 1
        // and 3.
        rule.waitUntil(30_000) { runBlocking { api.getMyDailyReportConfig().body()!!.autoFillSchedule } == "weekly:1,3" }
        rule.onNodeWithText("📜 自动填报记录").performScrollTo().performClick()
        waitText("写入 0 格")
    }
}
