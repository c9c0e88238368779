package com.nordavik.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToIndex
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.ui.nextgen.NextGenDataViewModel
import com.nordavik.app.ui.nextgen.NextGenMainActivity
import com.nordavik.app.ui.nextgen.loadOcrIgnoreWords
import com.nordavik.app.ui.nextgen.loadOcrTriggerWords
import com.nordavik.stub.StubServer
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.GraphicsMode
import com.nordavik.app.pomodoro.PomodoroActivity
import com.nordavik.app.pomodoro.PomodoroService

/** NextGen tabs (issue 13): OCR word lists, AI assistant, stats, settings and profile. */
@RunWith(RobolectricTestRunner::class)
class NextGenTabsTest {
    init { freshViewModelFactory() }

    private val server = StubServer.start()
    init { ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/" }
    @get:Rule val rule = createAndroidComposeRule<NextGenMainActivity>()
    @After fun stop() = endNextGenTest(rule.activity, server)

    private fun waitTag(tag: String) = rule.waitUntil(30_000) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
    private fun waitText(text: String) = rule.waitUntil(30_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private val today = LocalDate.now().toString()

    private fun register() = registerInNextGen(rule, "bo")

    private fun seed(text: String, date: String = today, type: String = "company") = runBlocking {
        ApiClient.api.addItem(date, AddItemRequest(type, mapOf("text" to text, "summary" to text, "detail" to "")), "Bearer ${ApiClient.getAuthToken()}")
    }

    private fun openSettings() = rule.onNodeWithContentDescription("设置").performClick()

    // M10: the profile saves; the AI key is verified, saved and shown masked with its balance; logout returns to login.
    @Test fun settingsKeyProfileAndLogout() {
        register()
        openSettings()
        rule.onNodeWithTag("open_ai_profile").performScrollTo().performClick()
        rule.waitUntil(30_000) { runCatching { rule.onNodeWithTag("ai_profile_input").assertIsEnabled() }.isSuccess }
        rule.onNodeWithTag("ai_profile_input").performTextInput("信号系统集成工程师")
        rule.onNodeWithText("保存").performClick()
        waitTag("ai_profile_done")
        assertEquals("信号系统集成工程师", runBlocking { ApiClient.api.getAiProfile("Bearer ${ApiClient.getAuthToken()}").body()!!.aiUserProfile })
        rule.onNodeWithText("取消").performClick()
        openSettings()
        rule.onNodeWithTag("ai_key_input").performScrollTo().performTextInput("sk-test-778899")
        rule.onNodeWithText("验证").performScrollTo().performClick()
        waitText("✅ ¥10.00")
        rule.onNodeWithText("保存 Key").performScrollTo().performClick()
        rule.onNodeWithTag("server_key_switch").performScrollTo().performClick()
        waitText("sk-t****99")
        waitText("余额：¥10.00")
        rule.onNodeWithText("退出登录").performScrollTo().performClick()
        waitTag("login_button")
    }

    // M6: an ignore word and a trigger word are added, one removed, and they stay in the app's preferences.
    @Test fun ocrWordListsPersist() {
        register()
        openSettings()
        rule.onNodeWithTag("open_ocr_settings").performScrollTo().performClick()
        rule.onNodeWithTag("ocr_list_忽略词").performClick()
        for (w in listOf("广告", "水印")) {
            rule.onNodeWithTag("ocr_word").performTextInput(w)
            rule.onNodeWithTag("ocr_add").performClick()
        }
        rule.onNodeWithTag("ocr_remove_水印").performClick()
        rule.onNodeWithTag("ocr_tab_2").performClick()
        rule.onNodeWithTag("ocr_word").performTextInput("会议")
        rule.onNodeWithTag("ocr_target").performTextInput("company")
        rule.onNodeWithTag("ocr_add").performClick()
        waitText("会议→company")
        // A fresh view model (as after a restart) reads the same lists.
        val fresh = NextGenDataViewModel(rule.activity.application)
        assertEquals(listOf("广告"), fresh.loadOcrIgnoreWords())
        assertEquals(listOf("会议→company"), fresh.loadOcrTriggerWords())
    }

    // M7: two questions to the assistant through the backend's AI chat; an answer is written back as an item.
    @Test fun assistantAnswersAndWritesBack() {
        register()
        seed("写周报")
        rule.onNodeWithTag("tab_AI").performClick()
        for (q in listOf("今天有什么", "写周报 进度")) {
            rule.onNode(hasSetTextAction()).performTextInput(q)
            rule.onNodeWithContentDescription("发送").performClick()
        }
        // Greeting, question, answer, question, answer: the second answer is item 4 of the list.
        rule.waitUntil(30_000) {
            runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToIndex(4) }.isSuccess &&
                rule.onAllNodesWithText("写入").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onAllNodesWithText("写入").onLast().performClick()
        rule.waitUntil(30_000) {
            runBlocking { ApiClient.api.getDayData(today, "Bearer ${ApiClient.getAuthToken()}").body()!! }.company.orEmpty().size >= 2
        }
    }

    // M8: the stats tab shows the month's and the year's counts of the server's items, and the mind map.
    @Test fun statsFromServerItems() {
        register()
        seed("评审"); seed("编码"); seed("测试")
        rule.onNodeWithTag("tab_STATS").performClick()
        rule.onNodeWithText("年度热力").performClick()
        waitText("3 条")
        rule.onNodeWithText("文件脑图").performClick()
        waitTag("mind_map")
        waitText("编码")
    }

    // M7: 写入 under an answer, on the 320 dp screen, makes the answer an item of the selected day.
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, as on the device
    @Test fun writebackToTheSelectedDay() {
        register()
        val tomorrow = LocalDate.now().plusDays(1).toString()
        rule.onNodeWithContentDescription("后一天").performClick()
        rule.onNodeWithTag("tab_AI").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("今天有什么")
        rule.onNodeWithContentDescription("发送").performClick()
        // Greeting, question, answer: the answer is item 2 of the list.
        rule.waitUntil(30_000) {
            runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToIndex(2) }.isSuccess &&
                rule.onAllNodesWithText("写入").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("写入").assertIsDisplayed().performClick() // shown with a width, not squeezed to nothing
        rule.waitUntil(15_000) {
            runBlocking { ApiClient.api.getDayData(tomorrow, "Bearer ${ApiClient.getAuthToken()}").body()!! }.company.orEmpty().isNotEmpty()
        }
    }

    // M7: the add behind 写入 answers with the server's result once the item is stored.
    @Test fun writebackAddReportsTheStoredItem() {
        register()
        val vm = ViewModelProvider(rule.activity)[NextGenDataViewModel::class.java]
        assertTrue(runBlocking { vm.addWorkItem("company", "归档") })
    }

    // M8: the year view counts a month that was never opened, and shades each month against the year's busiest one.
    @Test fun yearHeatmapLoadsUnopenedMonths() {
        register()
        val other = LocalDate.now().withDayOfMonth(1).let { if (it.monthValue == 1) it.plusMonths(1) else it.minusMonths(1) }
        seed("复盘", other.toString()); seed("归档", other.plusDays(1).toString()); seed("编码")
        rule.onNodeWithTag("tab_STATS").performClick()
        rule.onNodeWithText("年度热力").performClick()
        waitText("2 条"); waitText("1 条")
        fun labelColor(month: Int): Color = mutableListOf<TextLayoutResult>().also {
            rule.onNodeWithText("${month}月", useUnmergedTree = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it)
        }.single().layoutInput.style.color
        // Two items against one: the fuller month is the darker cell, with the white label.
        assertNotEquals(labelColor(other.monthValue), labelColor(LocalDate.now().monthValue))
    }

    // M8: the mind map's 3D宇宙 style shows the 3D page with the same items.
    @Test fun mindMapSwitchesTo3DUniverse() {
        register()
        seed("编码"); seed("散步", type = "personal")
        rule.onNodeWithTag("tab_STATS").performClick()
        rule.onNodeWithText("文件脑图").performClick()
        waitText("编码")
        rule.onNodeWithText("3D宇宙").performClick()
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        rule.waitUntil(30_000) { find(rule.activity.window.decorView)?.let { Shadows.shadowOf(it).lastEvaluatedJavascript }?.contains("编码") == true }
        val wv = find(rule.activity.window.decorView)!!
        assertEquals("file:///android_asset/nextgen/3duniverse/index.html", Shadows.shadowOf(wv).lastLoadedUrl)
        // The items change (全部 adds the personal one) before the page has finished loading: the load injects the new ones.
        rule.onNodeWithText("全部").performClick()
        rule.waitForIdle()
        rule.runOnUiThread { Shadows.shadowOf(wv).webViewClient.onPageFinished(wv, Shadows.shadowOf(wv).lastLoadedUrl) }
        rule.waitForIdle()
        assertTrue(Shadows.shadowOf(wv).lastEvaluatedJavascript.contains("散步"))
    }

    // M9: 生成日报 opens the daily report, as 日报填写 does.
    @Test fun generateReportOpensDailyReport() {
        register()
        rule.onNodeWithTag("tab_MINE").performClick()
        // Scrolled past the button, so the record ball does not cover it.
        rule.onNodeWithText("日报填写").performScrollTo()
        rule.onNodeWithText("生成日报").performClick()
        waitText("日报管理")
    }

    // M9: pomodoro starts the focus service and its screen; about, daily report and space open.
    @Test fun mineQuickActionsOpenTheirScreens() {
        register()
        val app = Shadows.shadowOf(rule.activity.application)
        rule.onNodeWithTag("tab_MINE").performClick()
        rule.onNodeWithText("番茄钟").performScrollTo().performClick()
        assertEquals(PomodoroService::class.java.name, app.nextStartedService.component?.className)
        assertEquals(PomodoroActivity::class.java.name, app.nextStartedActivity.component?.className)
        rule.onNodeWithText("关于").performScrollTo().performClick()
        waitText("工作日历 NextGen")
        rule.onNodeWithText("关闭").performClick()
        rule.onNodeWithText("多端空间").performScrollTo().performClick()
        waitText("空间管理")
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("日报填写").performScrollTo().performClick()
        waitText("日报管理")
    }
}
