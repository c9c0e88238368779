package com.nordavik.app

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.pomodoro.PomodoroActivity
import com.nordavik.app.pomodoro.PomodoroService
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/** Todos, schedules with reminders and pomodoro, through the view model and screens against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class PlannerTest {
    init { freshViewModelFactory() }

    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Each test gets its own server, so users and their data never carry over between tests; its
     * port is read back through server.address.port wherever a URL is built.
     */
    private val server = StubServer.start(0)
    /**
     * A getter rather than a stored value, so every use reads the Application that is current for
     * the running test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var token: String
    private lateinit var vm: CalendarViewModel

    @Before fun signUp() { token = signUpAt(server); vm = CalendarViewModel(app) }
    /**
     * ISO form from LocalDate.toString in the default zone; the same string is sent as the date of
     * every today request.
     */
    private val today = LocalDate.now().toString()

    @After fun stop() = server.stop(0)

    /**
     * Reads straight from the backend, bypassing the view model, so assertions see what was
     * stored; the !! operators make a missing body or list fail the test at once.
     */
    private fun serverTodos() = runBlocking { ApiClient.api.getTodos(today, null, null, true, "Bearer $token") }.body()!!.todos!!
    private fun serverSchedules(date: String) = runBlocking { ApiClient.api.getSchedules(date, null, "Bearer $token") }.body()!!.events!!

    /** D1-D4: two todos added, one ticked, the other's remark edited, the ticked one deleted. */
    @Test fun todos() {
        vm.addTodo(today, "personal", "写周报", "medium", "")
        idleUntil { vm.uiState.value.todos.size == 1 }
        vm.addTodo(today, "company", "评审方案", "medium", today)
        idleUntil { vm.uiState.value.todos.size == 2 }
        val (a, b) = vm.uiState.value.todos.sortedBy { it.id }
        vm.toggleTodo(a.id)
        // done is an integer flag, so a tick shows as 1 rather than true.
        idleUntil { vm.uiState.value.todos.first { it.id == a.id }.done == 1 }
        vm.updateTodo(b.id, mapOf("remark" to "周五前"))
        idleUntil { vm.uiState.value.todos.first { it.id == b.id }.remark == "周五前" }
        vm.deleteTodo(a.id)
        idleUntil { vm.uiState.value.todos.size == 1 }
        // Only b should remain, carrying the remark set on it; a was ticked and then deleted.
        assertEquals(listOf("评审方案" to "周五前"), serverTodos().map { it.title to it.remark })
    }

    /** An empty title is refused by the server; its message is what the user sees. */
    @Test fun emptyTodoShowsServerError() {
        // The title is a single space, not an empty string.
        vm.addTodo(today, "personal", " ", "medium", "")
        idleUntil { vm.uiState.value.toastMessage != null }
        assertEquals("添加待办失败: 标题不能为空", vm.uiState.value.toastMessage)
        assertTrue(serverTodos().isEmpty())
    }

    /** E1 + E4: a schedule with a 10-minute reminder arms the alarm; when it fires, the reminder is posted. */
    @Test fun scheduleReminderIsArmedAndPosted() {
        // Using tomorrow keeps 09:20 ahead of the clock whatever time the test runs.
        val tomorrow = LocalDate.now().plusDays(1)
        vm.selectDate(tomorrow)
        vm.addSchedule(tomorrow.toString(), "company", "周会", "09:30", "10:30", "3楼", 10, "", "")
        idleUntil { vm.uiState.value.schedules.size == 1 }
        val am = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // single() fails unless exactly one alarm is armed.
        val alarm = am.scheduledAlarms.single()
        // Start 09:30 minus the 10-minute reminder gives 09:20 tomorrow, converted to epoch
        // milliseconds in the system zone.
        val expected = tomorrow.atTime(9, 20).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(expected, alarm.triggerAtTime)
        // Sends the alarm's PendingIntent directly, as the alarm firing would; the idle on the
        // next line runs what it delivers on the main looper.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        // These keys are the values of Notification.EXTRA_TITLE and EXTRA_TEXT.
        assertEquals("日程提醒", n.extras.getString("android.title"))
        // The text is the start time, then a space, then the title.
        assertEquals("09:30 周会", n.extras.getString("android.text"))
    }

    /** E2 + E3: notes and status are saved on the server; deleting the schedule cancels its alarm. */
    @Test fun scheduleEditAndDelete() {
        val tomorrow = LocalDate.now().plusDays(1)
        vm.selectDate(tomorrow)
        vm.addSchedule(tomorrow.toString(), "company", "周会", "09:30", "10:30", "", 15, "", "")
        idleUntil { vm.uiState.value.schedules.size == 1 }
        val id = vm.uiState.value.schedules.single().id
        vm.updateSchedule(id, mapOf("notes" to "带投影仪"))
        idleUntil { vm.uiState.value.schedules.single().notes == "带投影仪" }
        vm.toggleSchedule(id)
        idleUntil { vm.uiState.value.schedules.single().status == "done" }
        // Checks the server as well, so the status change is known to be stored and not only held
        // in uiState.
        assertEquals("done", serverSchedules(tomorrow.toString()).single().status)
        val am = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The alarm must still be armed after the edits, so that the null check after the delete
        // shows the delete cancelled it.
        assertNotNull(am.nextScheduledAlarm)
        vm.deleteSchedule(id)
        idleUntil { vm.uiState.value.schedules.isEmpty() }
        assertNull(am.nextScheduledAlarm)
        assertTrue(serverSchedules(tomorrow.toString()).isEmpty())
    }

    /** D1, D3, E1–E3 on the day screen: a todo added, its title and remark saved; a schedule added, its notes saved, then deleted. */
    @Test fun todoAndScheduleOnTheDayScreen() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Switches to the day view, where this test's add menu and lists are.
            rule.onNodeWithText("日视图").performClick()
            // onFirst is needed because more than one node carries that description on this
            // screen.
            fun add(choice: String) { rule.onAllNodesWithContentDescription("添加").onFirst().performClick(); rule.onNodeWithText(choice).performClick() }
            // Finds a text field by its label and replaces its whole content.
            fun field(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
            fun open(text: String) {
                // List items appear only after the server replies, so it waits before scrolling
                // the item into view and opening it.
                rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
                rule.onNodeWithText(text).performScrollTo().performClick()
            }
            add("📋 添加待办")
            field("待办内容", "写周报")
            rule.onNodeWithText("添加").performClick()
            idleUntil { serverTodos().any { it.title == "写周报" } }
            open("写周报")
            field("标题", "写周报初稿")
            field("备注", "周五前")
            rule.onNodeWithText("保存").performClick()
            idleUntil { serverTodos().single().let { it.title == "写周报初稿" && it.remark == "周五前" } }
            add("📅 添加日程")
            field("日程标题", "周会")
            field("开始时间 HH:mm", "09:30")
            rule.onNodeWithText("添加").performClick()
            idleUntil { serverSchedules(today).any { it.title == "周会" && it.startTime == "09:30" } }
            open("周会")
            field("备注", "带投影仪")
            rule.onNodeWithText("保存").performClick()
            idleUntil { serverSchedules(today).single().notes == "带投影仪" }
            rule.onAllNodesWithContentDescription("删除").onLast().performSemanticsAction(SemanticsActions.OnClick) // the add button lies over it
            // A second click, on the node with the same text, is what lets the server list empty.
            rule.onNodeWithText("删除").performClick()
            idleUntil { serverSchedules(today).isEmpty() }
        }
    }

    /** F1: the add menu's pomodoro dialog starts a focus session of the chosen length and opens its screen. */
    @Test fun pomodoroStartsFromAddMenu() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // onNodeWithContentDescription fails on duplicates, so the screen shown at launch must
            // carry exactly one add button.
            rule.onNodeWithContentDescription("添加").performClick()
            rule.onNodeWithText("🍅 番茄专注").performClick()
            rule.onNode(hasSetTextAction() and hasText("专注（分钟）")).performTextReplacement("1")
            rule.onNode(hasSetTextAction() and hasText("专注内容")).performTextReplacement("写周报")
            rule.onNodeWithText("开始专注").performClick()
            rule.waitForIdle()
            assertTrue(PomodoroService.isRunning)
            // A length of 1 minute is stored as 60 seconds.
            assertEquals(60, PomodoroService.totalSec)
            assertEquals(PomodoroActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
            // The service state is read through the class, so it is stopped here to keep it from
            // leaking into later tests.
            PomodoroService.stop(app)
        }
    }

    /** F2: a running session is paused (its countdown stands still), resumed and run out, then logged with its focus text. */
    @Test fun pomodoroPausesResumesAndFinishes() {
        // Starts the session directly rather than through the UI, before the screen opens.
        PomodoroService.start(app, 1, 0, "写周报", 0)
        ActivityScenario.launch(PomodoroActivity::class.java).use {
            rule.onNodeWithText("⏸ 暂停").performClick()
            rule.onNodeWithText("已暂停").assertExists()
            // Moves the looper clock 20 s while paused; the next line checks that the full 60 s
            // still remain.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
            assertEquals(60, PomodoroService.computeRemainingNow())
            rule.onNodeWithText("▶ 继续").performClick()
            // 61 s is one more than the session's 60 s, so the countdown runs out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            rule.waitUntil(30_000) { rule.onAllNodes(hasText("🍅 专注完成 1 分钟！")).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(!PomodoroService.isRunning)
            // The finished session is logged under the focus text it was started with.
            idleUntil { runBlocking { ApiClient.api.getPomodoroStats(today, null, "Bearer $token") }.body()?.sessions?.singleOrNull()?.name == "写周报" }
        }
    }

    /** F3: a finished session is logged against its todo and counted for today. */
    @Test fun pomodoroLoggedAgainstTodo() {
        vm.addTodo(today, "personal", "写周报", "medium", "")
        idleUntil { vm.uiState.value.todos.size == 1 }
        val todoId = vm.uiState.value.todos.single().id
        vm.addPomodoro(todoId, 25)
        // pomodoroToday counts today's logged sessions, so 1 means this one was counted.
        idleUntil { vm.uiState.value.pomodoroToday == 1 }
        val s = runBlocking { ApiClient.api.getPomodoroStats(today, null, "Bearer $token") }.body()!!.sessions!!.single()
        assertEquals(Triple(todoId, 25, "写周报"), Triple(s.todoId, s.durationMin, s.name))
    }
}
