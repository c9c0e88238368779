package com.nordavik.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource
import java.time.LocalDate

/** Voice and image records, the confirm card, the task queue, AI quick record, pending review and reprocess. */
@RunWith(RobolectricTestRunner::class)
class MediaRecordTest {
    init { freshViewModelFactory() }

    @get:Rule val rule = createEmptyComposeRule()
    private val server = StubServer.start(0)
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var token: String

    @Before fun signUp() { token = signUpAt(server) }
    private val today = LocalDate.now().toString()
    private val tomorrow = LocalDate.now().plusDays(1).toString()

    @After fun stop() = server.stop(0)

    private fun day(date: String) = runBlocking { ApiClient.api.getDayData(date, "Bearer $token") }.body()!!
    private fun file(name: String, size: Int) = File(app.cacheDir, name).apply { writeBytes(ByteArray(size) { (it % 251).toByte() }) }
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun waitText(text: String) = try {
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { throw AssertionError("no \"$text\"; toast: ${ShadowToast.getTextOfLatestToast()}; screen: ${shownTexts(rule)}", e) }
    private fun waitCount(text: String, n: Int) = try {
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().size == n }
    } catch (e: Throwable) { throw AssertionError("not $n \"$text\"; toast: ${ShadowToast.getTextOfLatestToast()}; screen: ${shownTexts(rule)}", e) }
    private fun waitToast(text: String) = try {
        rule.waitUntil(30_000) { ShadowToast.getTextOfLatestToast() == text }
    } catch (e: Throwable) { throw AssertionError("toast \"$text\" not shown; latest: ${ShadowToast.getTextOfLatestToast()}", e) }
    private fun openRecordChoice() { rule.onNodeWithContentDescription("添加").performClick(); tap("🎙 语音/图片记录") }
    private fun openDayView() = tap("日视图")
    private fun openDayAdd(choice: String) { openDayView(); rule.onAllNodesWithContentDescription("添加").onFirst().performClick(); tap(choice) }
    private fun tasks() = runBlocking { ApiClient.api.mediaTasks(today, "Bearer $token") }.body()!!.tasks

    /** Answers the image picker that the app opened with [files]. */
    private fun pick(sc: ActivityScenario<MainActivity>, vararg files: File) = sc.onActivity { act ->
        val req = shadowOf(act).nextStartedActivityForResult
        val data = Intent().apply {
            clipData = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        }
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, data)
    }

    /** G1 + G4: a recorded voice file reaches the confirm card; edited and re-parsed, it is saved into the chosen date and section. */
    @Test fun voiceRecordConfirmedIntoChosenDayAndSection() {
        val vm = CalendarViewModel(app)
        vm.voiceRecord(file("voice.m4a", 32_000).path)
        idleUntil { vm.uiState.value.pendingMediaConfirm != null }
        assertEquals("voice", vm.uiState.value.pendingMediaConfirm!!.kind)
        assertTrue(vm.uiState.value.pendingMediaConfirm!!.recognizedText.contains("voice.m4a"))
        val text = "09:00 客户电话沟通需求\n10:00 整理会议纪要"
        vm.reparseMediaPreview(text)
        idleUntil { vm.uiState.value.pendingMediaConfirm?.parsedPreview?.size == 2 }
        vm.confirmMediaRecord(text, tomorrow, "personal", "")
        idleUntil { vm.uiState.value.pendingMediaConfirm == null }
        assertEquals(listOf("客户电话沟通需求", "整理会议纪要"), day(tomorrow).personal!!.map { it.summary })
    }

    /** The recorder under Robolectric writes no audio: stopping shows the empty-recording message and sends nothing. */
    @Test fun recorderWithEmptyRecordingAsksToRetry() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ActivityScenario.launch(MainActivity::class.java).use {
            openRecordChoice()
            tap("语音记录")
            tap("☁️ 云端识别")
            waitText("录音中")
            tap("⏹ 停止并识别")
            waitToast("⚠️ 录音为空，请重试")
            rule.onAllNodesWithText("🎤 语音识别结果").assertCountEquals(0)
        }
    }

    /** G2: the speech model is downloaded from the server, then local recognition of what the microphone hears reaches the confirm card. */
    @Test fun localRecognitionReachesTheConfirmCard() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : AudioRecordSource { // a 440 Hz tone, at the pace a microphone gives it
            var n = 0
            override fun readInShortArray(a: ShortArray, off: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(size / 16L)
                for (i in off until off + size) a[i] = (8000 * sin(2 * PI * 440 * n++ / 16_000)).toInt().toShort()
                return size
            }
        })
        ActivityScenario.launch(MainActivity::class.java).use {
            openRecordChoice()
            tap("语音记录")
            tap("📴 本地识别")
            rule.waitUntil(60_000) { File(app.filesDir, "models/ggml-base.bin").exists() } // downloaded whole
            waitText("本地识别中")
            Thread.sleep(1500)
            tap("⏹ 停止")
            waitText("🎤 语音识别结果")
            rule.waitUntil(10_000) { shownTexts(rule).any { Regex("语音 [0-9.]+ 秒").containsMatchIn(it) } } // what the speech model heard
        }
        ShadowAudioRecord.clearSource()
    }

    /** G3: two picked images with drawn text reach the confirm card with the text the server's OCR read from them. */
    @Test fun imageRecordFromPickerConfirmed() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openRecordChoice()
            tap("图片记录")
            tap("从相册选择")
            pick(sc, textImage(File(app.cacheDir, "a.png"), "09:30 Review budget"), textImage(File(app.cacheDir, "b.png"), "14:00 Call client"))
            waitText("🖼 图片识别结果")
            waitText("Review budget\n14:00 Call client")
            waitText("将录入 2 条")
        }
        assertEquals(listOf(2), tasks().map { it.imageCount })
    }

    /** G3's modes in the day view: "每张一条" sends each picked image as a task of its own; they show as drafts at once, and saving the card leaves none. */
    @Test fun dayViewImageModeOnePerImage() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openDayAdd("🖼 每张一条")
            pick(sc, file("e.png", 1_000), file("f.png", 1_200))
            waitText("🖼 图片识别结果")
            waitCount("拒绝", 2)
            assertEquals(listOf("per_image_one" to 1, "per_image_one" to 1), tasks().map { it.mode to it.imageCount })
            rule.onNodeWithText("✅ 确认保存").performSemanticsAction(SemanticsActions.OnClick)
            waitCount("拒绝", 0)
        }
        assertEquals(emptyList<Any>(), tasks())
    }

    /** G5 in the day view: of two AI drafts (queued tasks), one is rejected and the other confirmed; once saved, its row goes. */
    @Test fun dayViewDraftsRejectedAndConfirmed() {
        val vm = CalendarViewModel(app)
        vm.imageRecord(listOf(file("g.png", 1_000).path, file("h.png", 1_500).path), "multi")
        idleUntil { vm.uiState.value.pendingMediaConfirm != null }
        ActivityScenario.launch(MainActivity::class.java).use {
            openDayView()
            waitCount("拒绝", 2)
            rule.onAllNodesWithText("拒绝").onFirst().performClick()
            waitCount("拒绝", 1)
            tap("确认")
            waitText("🖼 图片识别结果")
            rule.onNodeWithText("✅ 确认保存").performSemanticsAction(SemanticsActions.OnClick)
            waitCount("拒绝", 0)
        }
        assertEquals(emptyList<Any>(), tasks())
    }

    /** G1's entry in the day view: its mic opens the recorder once recording is allowed. */
    @Test fun dayViewMicOpensTheRecorder() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ActivityScenario.launch(MainActivity::class.java).use {
            openDayView()
            rule.onNodeWithContentDescription("语音记录").performClick()
            waitText("☁️ 云端识别")
        }
    }

    /** I2 in the day view: the digest card, opened, shows the day's AI summary. */
    @Test fun dayViewDigestCard() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openDayView()
            tap("📋 AI 小结")
            waitText("（替身摘要）$today")
        }
    }

    /** G5 (and a cancelled record): two queued tasks listed; one deleted, the other confirmed into the day. */
    @Test fun taskQueueDeletesAndConfirms() {
        val vm = CalendarViewModel(app)
        vm.imageRecord(listOf(file("c.png", 1_000).path, file("d.png", 1_500).path), "multi")
        idleUntil { vm.uiState.value.pendingMediaConfirm != null }
        vm.cancelMediaRecord()
        vm.loadMediaTasks(LocalDate.now())
        idleUntil { vm.uiState.value.mediaTasks.size == 2 }
        val (gone, kept) = vm.uiState.value.mediaTasks
        vm.deleteMediaTask(gone.id!!, LocalDate.now())
        idleUntil { vm.uiState.value.mediaTasks.size == 1 }
        vm.confirmMediaTask(kept.id!!, LocalDate.now())
        assertEquals(kept.id, vm.uiState.value.pendingMediaConfirm!!.taskId)
        vm.confirmMediaRecord(vm.uiState.value.pendingMediaConfirm!!.recognizedText, today, "company", "")
        idleUntil { vm.uiState.value.pendingMediaConfirm == null }
        assertEquals(1, day(today).company!!.size)
        assertTrue(runBlocking { ApiClient.api.mediaTasks(today, "Bearer $token") }.body()!!.tasks.isEmpty())
    }

    /** G6 in the day view: two lines of text become two items of the chosen section, and the toast counts those two alone. */
    @Test fun aiQuickRecordAddsTwoItems() {
        runBlocking { listOf("company", "personal").forEach { ApiClient.api.addItem(today, AddItemRequest(it, mapOf("text" to "旧事", "summary" to "旧事")), "Bearer $token") } }
        ActivityScenario.launch(MainActivity::class.java).use {
            openDayAdd("🤖 AI 快速记录")
            rule.onNode(hasSetTextAction() and hasText("记录内容")).performTextReplacement("09:00 晨会\n14:00 写接口文档")
            rule.onNodeWithText("👤 个人").performScrollTo().performClick()
            rule.onNode(hasText("👤 个人") and isSelected()).assertExists()
            tap("提交")
            // Idles the main looper, where the toast's effect runs.
            rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.showedToast("✅ AI 已记录 2 条") }
        }
        assertEquals(listOf("旧事", "晨会", "写接口文档"), day(today).personal!!.map { it.summary })
    }

    /** H1 in the day view: one pending item confirmed into the day, the other dismissed. */
    @Test fun dayViewPendingItemConfirmedAndDismissed() {
        backend(server, token, "POST", "/api/plugin/pending", """{"date":"$today","text":"09:00 客户来访\n11:00 买咖啡"}""")
        ActivityScenario.launch(MainActivity::class.java).use {
            openDayView()
            waitText("买咖啡")
            rule.onAllNodesWithText("确认").onFirst().performSemanticsAction(SemanticsActions.OnClick)
            waitCount("忽略", 1)
            rule.onNodeWithText("忽略").performSemanticsAction(SemanticsActions.OnClick) // the add button lies over it
            waitCount("忽略", 0)
        }
        assertEquals(listOf("客户来访"), day(today).company!!.map { it.summary })
        assertTrue(backend(server, token, "GET", "/api/plugin/pending?date=$today").contains("\"count\":0"))
    }

    /** H1: the ticked pending item is saved into the day; the unticked one is dropped from the inbox. */
    @Test fun pendingReviewKeepsTickedOnly() {
        backend(server, token, "POST", "/api/plugin/pending", """{"date":"$today","text":"09:00 客户来访\n11:00 买咖啡"}""")
        val vm = CalendarViewModel(app)
        vm.loadPendingItems(LocalDate.now())
        idleUntil { vm.uiState.value.pendingItems.size == 2 }
        val (keep, drop) = vm.uiState.value.pendingItems
        ConfirmPendingHandler(vm, androidx.compose.runtime.mutableStateOf(vm.uiState.value))(
            listOf(Triple(keep, true, "company"), Triple(drop, false, "company"))
        )
        idleUntil { vm.uiState.value.pendingItems.isEmpty() && vm.uiState.value.toastMessage != null }
        assertEquals("✅ 已保存 1 条", vm.uiState.value.toastMessage)
        assertEquals(listOf("客户来访"), day(today).company!!.map { it.summary })
    }

    /** H2: reprocessing a day re-recognizes its captured items and reports it. */
    @Test fun reprocessDay() {
        backend(server, token, "POST", "/api/plugin/pending", """{"date":"$today","text":"15:00 周报"}""")
        val vm = CalendarViewModel(app)
        var result: Pair<Boolean, String>? = null
        vm.pluginReprocess(LocalDate.now()) { ok, msg -> result = ok to msg }
        idleUntil { result != null }
        assertEquals(true to "已重新解析 1 条待确认条目", result)
    }
}
