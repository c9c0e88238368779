/*
 * Tests the day screen and the item handlers over a CalendarViewModel built on the application
 * context, with a StubServer on a port the system picks and a user signed up at construction. Each
 * test seeds items straight through ApiClient, loads the current month into the view model with
 * openDay, then either composes a layout in a Robolectric ComponentActivity or calls a handler
 * class directly. Checks read both the view model's uiState, through company and personal, and the
 * server's copy, through serverDay, because the two are updated at different moments. The tests
 * for images and voice notes replace or intercept the server's /media/ answers to see how the
 * detail dialog fetches and plays them.
 */
package com.nordavik.app

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.DayData
import com.nordavik.app.ui.calendar.DailyLayoutContent
import com.nordavik.app.ui.calendar.DayView
import com.nordavik.app.ui.theme.AppLayout
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/** The day screen and its work items over the real CalendarViewModel against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class DayViewTest {
    /**
     * Runs during construction, before vm is created below.
     */
    init { freshViewModelFactory() }

    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Port 0 lets the system choose a free port, read back from server.address.
     */
    private val server = StubServer.start(0)
    /**
     * Property initializers run in declaration order, so the server is up before this sign-up, and
     * the sign-up is done before vm is created.
     */
    private val token = signUpAt(server)
    private val vm = CalendarViewModel(ApplicationProvider.getApplicationContext<Application>())
    /**
     * LocalDate.toString gives the ISO form, used as the day key of every API call here.
     */
    private val today = LocalDate.now().toString()

    @After fun stop() = server.stop(0)

    /**
     * Reads the day straight from the server, bypassing the view model; a missing body fails the
     * test.
     */
    private fun serverDay(): DayData = runBlocking { ApiClient.api.getDayData(today, "Bearer $token").body()!! }
    /**
     * The text is stored as both text and summary, and summary is what the checks compare; extra
     * pairs such as a detail are added to the same map.
     */
    private fun seed(type: String, text: String, vararg more: Pair<String, String>) = runBlocking {
        ApiClient.api.addItem(today, AddItemRequest(type, mapOf("text" to text, "summary" to text, *more)), "Bearer $token")
    }
    /**
     * Both give an empty list while no day data has loaded yet.
     */
    private fun company() = vm.uiState.value.dayData?.company.orEmpty()
    private fun personal() = vm.uiState.value.dayData?.personal.orEmpty()

    /** B3: the day route's loader shows the server's items of the selected day. */
    private fun openDay(vararg expected: String) {
        // The yyyy-MM prefix of today with its dash removed gives the yyyyMM month key the loader
        // takes.
        vm.loadMonth(today.substring(0, 7).replace("-", ""), true)
        // containsAll of an empty list is true, so openDay with no arguments does not wait for
        // anything.
        idleUntil { (company() + personal()).map { it.summary }.containsAll(expected.toList()) }
    }

    /**
     * collectAsState recomposes the layout whenever the view model's state changes; only the LIST
     * layout gets an add handler, the other layouts get no callbacks.
     */
    private fun show(layout: AppLayout) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            val state by vm.uiState.collectAsState()
            if (layout == AppLayout.LIST) DayView(
                selectedDate = state.selectedDate, dayData = state.dayData,
                onAddItem = AddItemHandler(vm, androidx.compose.runtime.mutableStateOf<Pair<String, Int>?>(null)),
            ) else DailyLayoutContent(layout = layout, selectedDate = state.selectedDate, dayData = state.dayData)
        }
    }

    /**
     * Exact text match, unlike the substring matching in the other test classes.
     */
    private fun waitText(text: String) = rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** B1: a forced month load with no stored token (and nothing cached) ends its loading. */
    @Test fun forcedMonthLoadWithoutTokenEndsLoading() {
        // Clearing the stored token leaves the forced load with no credentials, and the test
        // passes only if isLoading still returns to false.
        com.nordavik.app.data.local.TokenManager.getInstance(ApplicationProvider.getApplicationContext()).clear()
        vm.refreshMonthForce(2020, 1) {}
        idleUntil { !vm.uiState.value.isLoading }
    }

    /** C1: the manual dialog refuses blank content, then adds the item, which shows and is on the server. */
    @Test fun addDialog() {
        seed("company", "晨会")
        openDay("晨会")
        show(AppLayout.LIST)
        waitText("晨会")
        rule.onNodeWithContentDescription("添加").performClick()
        rule.onNodeWithText("✍️ 手动录入工作").performClick()
        // With no content typed yet the save button must be disabled.
        rule.onNodeWithText("保存").assertIsNotEnabled()
        rule.onNode(hasSetTextAction() and hasText("工作内容")).performTextReplacement("写周报")
        rule.onNodeWithText("保存").performScrollTo().performClick()
        // The item is checked in three places in turn: view model state, the screen, then the
        // server.
        idleUntil { company().any { it.summary == "写周报" } }
        waitText("写周报")
        idleUntil { serverDay().company.orEmpty().any { it.summary == "写周报" } }
    }

    /** C1-C4 and C6 through the handler classes: add two, edit text and time, move one, delete one, set the location. */
    @Test fun addEditMoveDeleteAndLocation() {
        openDay()
        // Each handler gets its own empty target state; the second call also passes a place and a
        // start and end time.
        AddItemHandler(vm, androidx.compose.runtime.mutableStateOf<Pair<String, Int>?>(null))("company", "写周报", "", "", "")
        AddItemHandler(vm, androidx.compose.runtime.mutableStateOf<Pair<String, Int>?>(null))("personal", "健身", "健身房", "19:00", "20:00")
        // Waits for the server first, then for the view model to reflect both items.
        idleUntil { serverDay().personal.orEmpty().size == 1 && serverDay().company.orEmpty().size == 1 }
        idleUntil { company().size == 1 && personal().size == 1 }
        val a = company().single()
        // The wait that follows checks that the new summary, the detail and the start time all
        // reached the server.
        UpdateItemHandler(vm)("company", a.uuid!!, "写月报", "第一节", "", "14:00", "15:00", today, "company")
        idleUntil { serverDay().company.orEmpty().singleOrNull()?.let { it.summary == "写月报" && it.startTime == "14:00" && it.detail == "第一节" } == true }
        MoveItemHandler(vm)("company", a.uuid!!, "personal")
        idleUntil { serverDay().personal.orEmpty().size == 2 }
        idleUntil { personal().size == 2 }
        // Found by summary rather than position, because the test does not fix the order of the
        // two personal items after the move.
        val b = personal().first { it.summary == "健身" }
        DeleteItemHandler(vm)("personal", b.uuid!!)
        idleUntil { serverDay().personal.orEmpty().map { it.summary } == listOf("写月报") }
        UpdateDayLocationHandler(vm)("上海")
        idleUntil { serverDay().location == "上海" }
        // Reopening the day shows what the server holds.
        val reopened = CalendarViewModel(ApplicationProvider.getApplicationContext<Application>())
        reopened.loadMonth(today.substring(0, 7).replace("-", ""), true)
        idleUntil { reopened.uiState.value.dayData?.location == "上海" }
        assertEquals(listOf("写月报"), reopened.uiState.value.dayData!!.personal!!.map { it.summary })
        // Company is empty because its only item was moved to personal.
        assertEquals(emptyList<String>(), reopened.uiState.value.dayData!!.company!!.map { it.summary })
    }

    /** C3 offline: a move made while the backend can't be reached reaches the other section with the next sync. */
    @Test fun moveWhileOfflineSentByTheNextSync() {
        seed("company", "写周报")
        openDay("写周报")
        val url = ApiClient.baseUrl
        // Nothing listens on port 1 of localhost, so the move's request fails and the view model
        // marks itself offline.
        ApiClient.baseUrl = "http://127.0.0.1:1/"
        MoveItemHandler(vm)("company", company().single().uuid!!, "personal")
        idleUntil { vm.uiState.value.isOffline }
        ApiClient.baseUrl = url
        // With the real address restored, exactly one pending change is sent, and the server then
        // lists the item under personal.
        assertEquals(1, runBlocking { vm.syncAllPending() })
        assertEquals(listOf("写周报"), serverDay().personal.orEmpty().map { it.summary })
    }

    /** C5: "设为待办" hands date, section and title to the todo callback, as the AddTodo handler takes them. */
    @Test fun convertToTodo() {
        val added = mutableListOf<List<String>>()
        // The target names company, but the section state passed below holds personal, and the
        // callback is expected to receive personal.
        val target = androidx.compose.runtime.mutableStateOf<Triple<String, String, String>?>(Triple("todo", "company", "客户拜访"))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            com.nordavik.app.ui.calendar.DayViewConvertContent(true, "客户拜访", androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(today) },
                { d, s, t, due -> added += listOf(d, s, t, due) }, androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("personal") },
                { _, _, _, _, _, _, _, _ -> }, target)
        }
        rule.onNodeWithText("设为待办").performClick()
        rule.waitForIdle()
        // The callback receives date, section, title and an empty due value, and the target is
        // cleared afterwards.
        assertEquals(listOf(listOf(today, "personal", "客户拜访", "")), added)
        assertEquals(null, target.value)
    }

    /** C7: the chat section is re-sorted into company/personal by the server's parser. */
    @Test fun batchClassifyMovesChatItems() {
        seed("chat", "下午健身一小时"); seed("chat", "评审接口方案")
        openDay()
        idleUntil { vm.uiState.value.dayData?.chat.orEmpty().size == 2 }
        vm.batchClassify("chat")
        // An empty chat section on the server means the batch has finished; each item must then
        // sit in the section the parser chose.
        idleUntil { serverDay().chat.orEmpty().isEmpty() }
        assertEquals(listOf("评审接口方案"), serverDay().company!!.map { it.summary })
        assertEquals(listOf("下午健身一小时"), serverDay().personal!!.map { it.summary })
    }

    /** The TILE and KANBAN layouts show the same items as the list. */
    @Test fun tileShowsTheItems() {
        seed("company", "方案评审"); seed("personal", "买菜")
        openDay("方案评审", "买菜")
        show(AppLayout.TILE)
        waitText("方案评审")
        waitText("买菜")
    }

    @Test fun kanbanShowsTheItems() {
        seed("company", "方案评审"); seed("personal", "买菜")
        openDay("方案评审", "买菜")
        show(AppLayout.KANBAN)
        waitText("方案评审")
        waitText("买菜")
    }

    /** The detail's rich editor saves what it shows (a numbered line, a changed heading level, typed asterisks, IME composition) and reads it back. */
    @Test fun richEditorSavesWhatItShows() {
        runBlocking { ApiClient.api.addItem(today, AddItemRequest("company", mapOf("text" to "周报", "summary" to "周报", "detail" to "正文\n# 标题\n**粗**")), "Bearer $token") }
        openDay("周报")
        show(AppLayout.LIST)
        waitText("周报")
        rule.onNodeWithText("周报").performClick()
        val openEditor = { rule.onNodeWithText("📝 富文本编辑详情").performSemanticsAction(SemanticsActions.OnClick) }
        fun editor(text: String) = rule.onNode(hasSetTextAction() and hasText(text))
        openEditor()
        rule.onNodeWithText("①").performSemanticsAction(SemanticsActions.OnClick)
        // Offset 7 lies inside the heading line: "1. " takes three characters, the first line ends
        // at offset 5, and the heading line starts at 6, so H2 applies to that line.
        editor("1. 正文\n标题\n粗").performSemanticsAction(SemanticsActions.SetSelection) { it(7, 7, false) }
        rule.onNodeWithText("H2").performSemanticsAction(SemanticsActions.OnClick)
        // Offset 10 is the end of the text, right after the last character, so the typed text goes
        // at the end.
        editor("1. 正文\n标题\n粗").performSemanticsAction(SemanticsActions.SetSelection) { it(10, 10, false) }
        editor("1. 正文\n标题\n粗").performTextInput("2*3*4")
        rule.onAllNodesWithText("保存").onLast().performSemanticsAction(SemanticsActions.OnClick)
        val detail = { rule.onNode(hasSetTextAction() and hasText("详情")).fetchSemanticsNode().config[SemanticsProperties.EditableText].text }
        // The editor hides the Markdown marks, while the saved detail brings them back and escapes
        // the typed asterisks so they are not read as emphasis.
        assertEquals("1. 正文\n## 标题\n**粗**2\\*3\\*4", detail())
        // The day view's Markdown text reads the escaped asterisks back as text too.
        assertEquals("粗2*3*4", com.nordavik.app.ui.components.MarkdownParser.parseInlineMarkdown(detail().lines().last(), androidx.compose.ui.text.TextStyle()).text)
        openEditor()
        editor("1. 正文\n标题\n粗2*3*4").performSemanticsAction(SemanticsActions.RequestFocus)
        rule.waitForIdle()
        // Takes the input connection of the focused view in the latest dialog's window, which lets
        // the test send IME composing text as a keyboard would.
        val ic = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView.findFocus().onCreateInputConnection(android.view.inputmethod.EditorInfo())!!
        ic.setComposingText("ni", 1); rule.waitForIdle()
        ic.setComposingText("你", 1); ic.finishComposingText(); rule.waitForIdle()
        // The committed character lands at the start of the text, and nothing is left over from
        // the composing "ni".
        editor("你1. 正文\n标题\n粗2*3*4").assertExists()
    }

    /** A tile's detail: its image under the backend's /media/ is fetched with the login token. */
    @Test fun detailImageIsFetchedWithTheToken() {
        var auth: String? = null
        // Records the Authorization header, or an empty string when there is none, and answers
        // 404; auth stays null until a request arrives.
        server.createContext("/media/") { ex -> auth = ex.requestHeaders.getFirst("Authorization") ?: ""; ex.sendResponseHeaders(404, -1); ex.close() }
        seed("company", "现场照片", "detail" to "![图](/media/a.png)")
        openDay("现场照片")
        show(AppLayout.TILE)
        waitText("现场照片")
        rule.onNodeWithText("现场照片").performClick()
        rule.waitForIdle() // the dialog with the image is composed
        // Waits for the dialog's image request to reach the server.
        rule.waitUntil(10_000) { auth != null }
        assertEquals("Bearer $token", auth)
    }

    /** A tile's voice note: a second tap while it prepares leaves it preparing, then it plays; closing the detail releases it. */
    @Test fun detailVoiceNotePlaysAndIsReleasedOnClose() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // EMULATE makes calls in the wrong player state behave as on a device, and every new
        // player is collected so the test can inspect it.
        ShadowMediaPlayer.setCreateListener { _, p -> p.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE; players += p }
        // MediaInfo takes duration then preparation delay: 5 seconds of audio that takes 60
        // seconds to prepare; the source has to match the URL the app builds from the relative
        // link.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${ApiClient.baseUrl}media/a.m4a"), ShadowMediaPlayer.MediaInfo(5_000, 60_000))
        seed("company", "语音记录", "detail" to "[🎤 语音](/media/a.m4a)")
        openDay("语音记录")
        show(AppLayout.TILE)
        waitText("语音记录")
        rule.onNodeWithText("语音记录").performClick()
        repeat(2) { rule.onNodeWithText("🎤 语音").performClick() }
        // single also fails if the second tap created another player.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.single().state)
        // Idling 61 seconds moves past the 60-second preparation, so playback starts.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        rule.onNodeWithText("关闭").performClick()
        rule.waitForIdle()
        // Closing the detail releases the player, which puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }
}
