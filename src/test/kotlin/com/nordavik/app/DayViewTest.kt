package com.nordavik.app

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.app.ui.calendar.DailyLayoutContent
import com.nordavik.app.ui.calendar.DayView
import com.nordavik.app.ui.theme.AppLayout
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The day screen over the real CalendarViewModel against the stub server. */
@RunWith(RobolectricTestRunner::class)
class DayViewTest {
    private val server = StubServer.start()
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var vm: CalendarViewModel
    private lateinit var bearer: String
    private val today = LocalDate.now().toString()
    private val converted = mutableListOf<List<String>>()

    @Before fun login() = runBlocking {
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
        val token = ApiClient.api.register(LoginRequest("dayuser", "secret1")).body()!!.token!!
        TokenManager.getInstance(ApplicationProvider.getApplicationContext()).token = token
        bearer = "Bearer $token"
    }

    @After fun stop() = server.stop(0)

    private fun serverDay(): DayData = runBlocking { ApiClient.api.getDayData(today, bearer).body()!! }
    private fun seed(type: String, text: String) = runBlocking {
        ApiClient.api.addItem(today, AddItemRequest(type, mapOf("text" to text, "summary" to text)), bearer)
    }

    /** Opens the day as the day route does (LIST → DayView, others → DailyLayoutContent), over the handler classes. */
    private var host: org.robolectric.android.controller.ActivityController<ComponentActivity>? = null

    private fun open(layout: AppLayout = AppLayout.LIST) {
        host?.pause()?.stop()?.destroy()
        vm = CalendarViewModel(ApplicationProvider.getApplicationContext<Application>())
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = host!!.get()
        activity.setContent {
            val state by vm.uiState.collectAsState()
            val scroll = remember { mutableStateOf<Pair<String, Int>?>(null) }
            if (layout == AppLayout.LIST) DayView(
                selectedDate = state.selectedDate, dayData = state.dayData, isLoading = state.isLoading,
                onAddItem = AddItemHandler(vm, scroll), onUpdateItem = UpdateItemHandler(vm), onMoveItem = MoveItemHandler(vm),
                onDeleteItem = DeleteItemHandler(vm), onEditItem = vm::editItem, onUpdateLocation = UpdateDayLocationHandler(vm),
                onAddTodo = { d, s, t, due -> converted += listOf(d, s, t, due) }, onBatchClassify = vm::batchClassify,
                autoScrollTarget = scroll.value?.first, onAutoScrollComplete = ClearAutoScrollAction(scroll),
            ) else DailyLayoutContent(
                layout = layout, selectedDate = state.selectedDate, dayData = state.dayData,
                onUpdateItem = UpdateItemHandler(vm), onDeleteItem = DeleteItemHandler(vm),
            )
        }
        vm.loadMonth(today.substring(0, 7).replace("-", ""), true)
    }

    private fun SemanticsNodeInteractionsProvider.waitText(text: String, present: Boolean = true) =
        rule.waitUntil(30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }

    private fun SemanticsNodeInteraction.performClick() = performSemanticsAction(SemanticsActions.OnClick)

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    private fun openMenu(text: String) {
        rule.waitUntil(30_000) { rule.onAllNodesWithContentDescription("操作：$text").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("操作：$text").click()
        rule.waitText("选择操作")
    }

    @Test fun opensDayAndAddsCompanyAndPersonalItems() {
        seed("company", "晨会")
        open()
        rule.waitText("晨会")
        // The save button stays disabled while the content is blank.
        rule.onNodeWithContentDescription("添加").performClick()
        rule.onNodeWithText("✍️ 手动录入工作").performClick()
        rule.onNodeWithText("保存").assertIsNotEnabled()
        field("工作内容").performTextReplacement("写周报")
        field("开始").performTextReplacement("14:00")
        rule.onNodeWithText("保存").performClick()
        rule.waitText("写周报")
        rule.onNodeWithContentDescription("添加").performClick()
        rule.onNodeWithText("✍️ 手动录入工作").performClick()
        rule.onNodeWithText("个人").performClick()
        field("工作内容").performTextReplacement("健身")
        rule.onNodeWithText("保存").performClick()
        rule.waitForIdle(); Thread.sleep(1500); rule.waitForIdle()
        println("DBG2 state=" + vm.uiState.value.dayData + " toast=" + vm.uiState.value.toastMessage + " server=" + serverDay().personal)
        rule.waitUntil(30_000) { serverDay().personal.orEmpty().any { it.summary == "健身" } }
        val day = serverDay()
        assertEquals(listOf("晨会", "写周报"), day.company!!.map { it.summary })
        assertEquals("14:00", day.company!![1].startTime)
    }

    @Test fun editsMovesAndDeletesItems() {
        seed("company", "甲"); seed("company", "乙"); seed("company", "丙")
        open()
        // Edit: tap the card, change text and time.
        rule.waitText("甲")
        rule.onNodeWithText("甲").performClick()
        field("甲").performTextReplacement("甲改")
        field("开始").performTextReplacement("09:30")
        println("DBG dialog=" + rule.onAllNodesWithText("编辑工作").fetchSemanticsNodes().size)
        rule.onNodeWithText("保存").performClick()
        rule.waitForIdle(); Thread.sleep(1500); rule.waitForIdle()
        println("DBG state=" + vm.uiState.value.dayData?.company + " toast=" + vm.uiState.value.toastMessage + " server=" + serverDay().company)
        rule.waitUntil(30_000) { serverDay().company.orEmpty().any { it.summary == "甲改" && it.startTime == "09:30" } }
        // Move 乙 to personal.
        rule.waitText("甲改")
        openMenu("乙")
        rule.onNodeWithText("移到分区").performClick()
        rule.onAllNodesWithText("个人").onFirst().performClick()
        rule.waitUntil(30_000) { serverDay().personal.orEmpty().any { it.summary == "乙" } }
        // Delete 丙.
        openMenu("丙")
        rule.onNodeWithText("删除").performClick()
        rule.onNodeWithText("确定删除「丙」？").assertExists()
        rule.onAllNodesWithText("删除").onLast().performClick()
        rule.waitUntil(30_000) { serverDay().company.orEmpty().none { it.summary == "丙" } }
        rule.waitText("丙", present = false)
        assertEquals(listOf("甲改"), serverDay().company!!.map { it.summary })
    }

    @Test fun setsLocationAndConvertsToTodo() {
        seed("company", "客户拜访")
        open()
        rule.waitText("📍 设置工作地点")
        rule.onNodeWithText("📍 设置工作地点").performClick()
        field("地点").performTextReplacement("上海")
        rule.onNodeWithText("保存").performClick()
        rule.waitText("📍 上海")
        rule.waitUntil(30_000) { serverDay().location == "上海" }
        openMenu("客户拜访")
        rule.onNodeWithText("设为待办").performClick()
        rule.onAllNodesWithText("设为待办").onLast().performClick()
        assertEquals(listOf(listOf(today, "company", "客户拜访", "")), converted)
    }

    @Test fun tileAndKanbanShowTheSameItems() {
        seed("company", "方案评审"); seed("personal", "买菜")
        for (layout in listOf(AppLayout.TILE, AppLayout.KANBAN)) {
            open(layout)
            rule.waitText("方案评审")
            rule.onNodeWithText("买菜").assertExists()
        }
    }
}
