package com.nordavik.app

import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.app.ui.settings.AiTemplateManagerScreen
import com.nordavik.app.ui.theme.WorkCalendarTheme
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

/** The AI jobs (issue 8) against the backend replacement: chat, digest, memory, profile, persona, templates. */
@RunWith(RobolectricTestRunner::class)
class AiTest {
    init { freshViewModelFactory() }

    @get:Rule val rule = createEmptyComposeRule()
    private val server = StubServer.start(0)
    private lateinit var vm: CalendarViewModel
    private lateinit var auth: String
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun logIn() {
        // AndroidViewModelFactory keeps the first test's Application in a static field: view models made in a
        // later test would read that Application's preferences (an old token).
        ViewModelProvider.AndroidViewModelFactory::class.java.declaredFields
            .filter { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type == ViewModelProvider.AndroidViewModelFactory::class.java }
            .forEach { it.isAccessible = true; it.set(null, null) }
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
        val name = "ai" + System.nanoTime()
        val token = runBlocking { ApiClient.api.register(LoginRequest(name, "secret1")).body()!!.token }
        TokenManager.getInstance(ApplicationProvider.getApplicationContext()).apply { this.token = token; username = name }
        auth = "Bearer $token"
        vm = CalendarViewModel(ApplicationProvider.getApplicationContext())
    }
    @After fun stop() {
        scenario?.close()
        server.stop(0)
    }

    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
    }

    /** Shows [content] in MainActivity (logged in, so it would open on MainApp). */
    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).also { s ->
            scenario = s
            s.onActivity { it.setContent { WorkCalendarTheme { content() } } }
        }

    private fun waitText(text: String) = rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) = rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.onNodeWithContentDescription("发送").performClick()
    }

    /** I1: in the AI tab two questions get two answers, a blank one can't be sent, the history is back on reopening. */
    @Test fun chatInAiTab() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("AI").performClick()
        waitText("🤖 AI 助手")
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithContentDescription("发送").assertIsNotEnabled()
        send("记住 我周一开例会")
        waitText("已记住：我周一开例会")
        waitText("🧠 记忆 1 条")
        send("今天做了什么？")
        waitText("没有找到")
        until { runBlocking { ApiClient.api.aiChatSyncGet(auth).body()!!.messages!!.size } == 4 }
        rule.onNodeWithText("月视图").performClick()
        rule.onNodeWithText("AI").performClick()
        waitText("没有找到")
    }

    /** I2: the digest card of the AI tab shows the day's summary; a refresh shows the new one. */
    @Test fun digestInAiTab() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("AI").performClick()
        rule.onNodeWithText("📋 今日小结", substring = true).performClick()
        waitText("没有记录")
        val today = LocalDate.now().toString()
        runBlocking { ApiClient.api.addItem(today, AddItemRequest("company", mapOf("text" to "整理周报", "summary" to "整理周报", "detail" to "")), auth) }
        rule.onNodeWithText("🔄 重新生成").performClick()
        waitText("整理周报")
    }

    /** I3: the memory dialog lists what the AI remembers; ✕ removes one fact, "clear all" the rest. */
    @Test fun memoryListAndClear() {
        runBlocking { listOf("喜欢早上写代码", "每周一开例会").forEach { ApiClient.api.aiChat(com.nordavik.app.data.model.AIChatRequest("记住 $it"), auth) } }
        val loaded = mutableStateOf(false); val open = mutableStateOf(false)
        show { AiSettingsDialogs(vm, mutableStateOf(false), mutableStateOf(false), loaded, open, mutableStateOf(""), mutableStateOf(null), mutableStateOf(false)) }
        ShowAiMemoryDialogAction(loaded, open)()
        waitText("每周一开例会")
        rule.onAllNodes(hasText("✕"))[0].performClick()
        waitText("✅ 已删除")
        rule.onNodeWithText("🗑 清空全部记忆").performClick()
        waitText("✅ 已清空")
        assertEquals(0, runBlocking { ApiClient.api.getAiMemory(auth).body()!!.aiMemory!!.size })
    }

    /** I4: the profile is saved and shown again when the dialog reopens. */
    @Test fun profileSavedAndReloaded() {
        val open = mutableStateOf(false)
        show { AiSettingsDialogs(vm, mutableStateOf(false), open, mutableStateOf(true), mutableStateOf(false), mutableStateOf(""), mutableStateOf(null), mutableStateOf(false)) }
        ShowAiProfileDialogAction(open)()
        rule.onNode(hasSetTextAction()).performTextInput("后端工程师，负责订单系统")
        rule.onNodeWithText("💾 保存画像").performClick()
        waitText("✅ 已保存，AI识别将结合画像")
        rule.onNodeWithText("关闭").performClick()
        ShowAiProfileDialogAction(open)()
        waitText("负责订单系统")
        assertEquals("后端工程师，负责订单系统", runBlocking { ApiClient.api.getAiProfile(auth).body()!!.aiUserProfile })
    }

    /** I5: the persona is saved; opening the dialog again starts from it. */
    @Test fun personaSaved() {
        val input = mutableStateOf(""); val msg = mutableStateOf<String?>(null); val open = mutableStateOf(false)
        show { AiSettingsDialogs(vm, mutableStateOf(false), mutableStateOf(false), mutableStateOf(true), mutableStateOf(false), input, msg, open) }
        OpenAiPersonaDialogAction(vm, input, msg, open)()
        rule.onNode(hasSetTextAction()).performTextReplacement("简洁直接，先给结论")
        rule.onNodeWithText("💾 保存").performClick()
        waitText("✅ 已保存，AI 将按此风格输出")
        assertEquals("简洁直接，先给结论", vm.aiPersona)
        assertEquals("简洁直接，先给结论", runBlocking { ApiClient.api.getAiPersona(auth).body()!!.aiPersona })
    }

    /** I6: two templates (the newer one becomes active); the first is activated, edited; the second deleted. */
    @Test fun templatesCreateActivateDelete() {
        show { AiTemplateManagerScreen(onBack = {}) }
        waitText("该分类暂无自定义规则")
        val list = { runBlocking { ApiClient.api.getAiTemplates("parse", auth).body()!!.templates!! } }
        for ((n, name) in listOf("甲", "乙").withIndex()) {
            rule.onNodeWithText("+新建").performClick()
            rule.onNode(hasSetTextAction() and hasText("自定义规则")).performTextReplacement(name)
            rule.onNodeWithText("保存").performClick()
            until { list().size == n + 1 }
            gone("新建规则模板") // the app closes the dialog once its save returns; a click before that would be undone
        }
        waitText("当前识别激活：乙")
        gone("已新建")   // the snackbar lies over the list's lower part
        rule.onNodeWithText("启用").performClick()
        waitText("当前识别激活：甲")
        assertEquals("甲", list().single { it.is_active == true }.name)
        gone("已切换")
        rule.onAllNodes(hasText("编辑"))[0].performClick()
        waitText("编辑规则模板")
        rule.onNode(hasSetTextAction() and hasText("甲")).performTextReplacement("甲一")
        rule.onNodeWithText("保存").performClick()
        waitText("当前识别激活：甲一")
        gone("已保存")
        rule.onAllNodes(hasText("删除"))[1].performScrollTo().performClick()
        until { list().map { it.name } == listOf("甲一") }
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("删除")).fetchSemanticsNodes().size == 1 }
    }

    /** A save that the server refuses (a blank name) keeps the dialog open and says it failed. */
    @Test fun refusedTemplateSaveKeepsTheDialog() {
        show { AiTemplateManagerScreen(onBack = {}) }
        waitText("该分类暂无自定义规则")
        rule.onNodeWithText("+新建").performClick()
        rule.onNode(hasSetTextAction() and hasText("自定义规则")).performTextReplacement("")
        rule.onNodeWithText("保存").performClick()
        waitText("保存失败: 400")
        rule.onNodeWithText("新建规则模板").assertExists()
    }

    /** A category switched before the first category's list arrives: that late reply does not replace the new list. */
    @Test fun templatesOfTheOldCategoryArriveLate() {
        val release = java.util.concurrent.CountDownLatch(1)
        var answered = false
        server.createContext("/api/ai/templates") { ex ->
            val parse = "category=parse" in ex.requestURI.rawQuery.orEmpty()
            if (parse) release.await()
            val body = """{"templates":[{"id":"t1","name":"${if (parse) "识别模板A" else "小结模板B"}"}]}""".toByteArray()
            try { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } } catch (_: java.io.IOException) {}
            if (parse) answered = true
        }
        show { AiTemplateManagerScreen(onBack = {}) }
        rule.onNodeWithText("📊小结").performClick()
        waitText("小结模板B")
        release.countDown()
        until { answered }
        Thread.sleep(300)
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodes(hasText("识别模板A")).fetchSemanticsNodes().size)
        waitText("小结模板B")
    }
}
