package com.nordavik.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

/** Voice and image records, the confirm card, the task queue, AI quick record, pending review and reprocess. */
@RunWith(RobolectricTestRunner::class)
class MediaRecordTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = StubServer.start(0)
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val token = signUpAt(server)
    private val today = LocalDate.now().toString()
    private val tomorrow = LocalDate.now().plusDays(1).toString()

    @After fun stop() = server.stop(0)

    private fun day(date: String) = runBlocking { ApiClient.api.getDayData(date, "Bearer $token") }.body()!!
    private fun file(name: String, size: Int) = File(app.cacheDir, name).apply { writeBytes(ByteArray(size) { (it % 251).toByte() }) }
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun waitText(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    private fun waitToast(text: String) = rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }
    private fun openRecordChoice() { rule.onNodeWithContentDescription("添加").performClick(); tap("🎙 语音/图片记录") }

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

    /** G3 + G4: two picked images reach the confirm card, which is edited, re-parsed and confirmed into tomorrow's personal items. */
    @Test fun imageRecordFromPickerConfirmed() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openRecordChoice()
            tap("图片记录")
            tap("从相册选择")
            val a = file("a.png", 2_000); val b = file("b.png", 3_000)
            sc.onActivity { act ->
                val req = shadowOf(act).nextStartedActivityForResult
                val data = Intent().apply {
                    clipData = ClipData.newRawUri("", Uri.fromFile(a)).apply { addItem(ClipData.Item(Uri.fromFile(b))) }
                }
                shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, data)
            }
            waitText("🖼 图片识别结果")
            rule.onNode(hasSetTextAction() and hasText("识别内容")).performTextReplacement("14:00 项目评审会\n15:30 修复登录问题")
            tap("🔄 重新解析")
            waitText("• 14:00 项目评审会")
            rule.onNode(hasSetTextAction() and hasText("日期")).performTextReplacement(tomorrow)
            tap("个人")
            tap("✅ 确认保存")
            waitToast("✅ 已录入 2 条")
        }
        assertEquals(listOf("项目评审会", "修复登录问题"), day(tomorrow).personal!!.map { it.summary })
    }

    /** G5 (and a cancelled record): the queue lists two tasks; one is deleted, the other confirmed into the day. */
    @Test fun taskQueueDeletesAndConfirms() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            lateinit var vm: CalendarViewModel
            sc.onActivity { vm = ViewModelProvider(it)[CalendarViewModel::class.java] }
            vm.imageRecord(listOf(file("c.png", 1_000).path, file("d.png", 1_500).path), "multi")
            waitText("🖼 图片识别结果")
            tap("取消")
            rule.waitUntil(5_000) { vm.uiState.value.pendingMediaConfirm == null }
            openRecordChoice()
            tap("队列管理")
            rule.waitUntil(10_000) { rule.onAllNodesWithText("删除").fetchSemanticsNodes().size == 2 }
            rule.onAllNodesWithText("删除")[0].performClick()
            rule.onAllNodesWithText("删除").assertCountEquals(2) // the card's button and the confirm's
            rule.onAllNodesWithText("删除")[1].performClick()
            waitToast("已删除")
            rule.waitUntil(10_000) { rule.onAllNodesWithText("确认录入").fetchSemanticsNodes().size == 1 }
            tap("确认录入")
            waitText("🖼 图片识别结果")
            tap("✅ 确认保存")
            waitToast("✅ 已录入 1 条")
        }
        assertEquals(1, day(today).company!!.size)
        assertTrue(runBlocking { ApiClient.api.mediaTasks(today, "Bearer $token") }.body()!!.tasks.isEmpty())
    }

    /** G6: two lines of text become two items of the chosen section. */
    @Test fun aiQuickRecordAddsTwoItems() {
        val vm = CalendarViewModel(app)
        vm.aiRecord("09:00 晨会\n14:00 写接口文档", true, today, "", "company")
        idleUntil { vm.uiState.value.toastMessage == "✅ AI 已记录 2 条" }
        assertEquals(listOf("晨会", "写接口文档"), day(today).company!!.map { it.summary })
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

    /** H2: the add menu's reprocess re-recognizes the day and says so. */
    @Test fun reprocessDayFromAddMenu() {
        backend(server, token, "POST", "/api/plugin/pending", """{"date":"$today","text":"15:00 周报"}""")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithContentDescription("添加").performClick()
            tap("♻️ 重新识别该天")
            tap("确定重新识别")
            waitToast("✅ 已重新解析 1 条待确认条目")
        }
    }
}
