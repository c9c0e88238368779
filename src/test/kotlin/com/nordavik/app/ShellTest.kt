package com.nordavik.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.SemanticsMatcher
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.CacheRepository
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.viewmodel.AuthViewModel
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.temporal.WeekFields
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The classic shell against the backend replacement: register, log out, month and week views. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    private val server = StubServer.start(0)
    private val base = "http://127.0.0.1:${server.address.port}/"
    private val today = LocalDate.now()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Before the launch: the app pointed at the server, with no cache left by an earlier test in this JVM. */
    private val setup = object : ExternalResource() {
        override fun before() {
            freshViewModelFactory()
            ApiClient.baseUrl = base
            runBlocking { CacheRepository.getInstance(context).clearAll() }
        }
        override fun after() { server.stop(0) }
    }
    @get:Rule val rules: RuleChain = RuleChain.outerRule(setup).around(rule)

    private fun waitFor(m: SemanticsMatcher) = try {
        rule.waitUntil(30_000) { rule.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println("screen at timeout: " + screenTexts(rule)); throw e
    }

    private fun monthTitle(d: LocalDate) = hasText("${d.year}年${d.monthValue}月")

    /** Taps a month arrow until [target]'s title shows (a tap during the screen's entry animation can be lost). */
    private fun moveMonth(arrow: String, target: LocalDate) {
        repeat(5) {
            if (rule.onAllNodes(monthTitle(target)).fetchSemanticsNodes().isNotEmpty()) return
            rule.onNodeWithContentDescription(arrow).performClick()
            try { rule.waitUntil(2_000) { rule.onAllNodes(monthTitle(target)).fetchSemanticsNodes().isNotEmpty() } } catch (_: Throwable) {}
        }
        waitFor(monthTitle(target))
    }

    private fun typeCredentials(user: String, pw: String) {
        rule.onNode(hasSetTextAction() and hasText("用户名")).performTextInput(user)
        rule.onNode(hasSetTextAction() and hasText("密码")).performTextInput(pw)
    }

    private fun register(user: String) {
        typeCredentials(user, "secret1")
        rule.onNodeWithText("注册").performClick() // switches the form to registering
        rule.onNodeWithText("注册").performClick()
        waitFor(monthTitle(today))
    }

    /** Adds an item for [date] on the server, as another client of the same user would. */
    private fun addItem(date: LocalDate, type: String, text: String) {
        val token = TokenManager.getInstance(context).token
        val c = URL("${base}api/day/$date/item").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Authorization", "Bearer $token")
        c.outputStream.use { it.write("""{"type":"$type","text":"$text"}""".toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    /** A4 and A2: a new user registers and lands on today's month; the tabs switch routes. */
    @Test fun registerLandsOnTodaysMonthAndTabsSwitch() {
        register("alice")
        rule.onNode(hasText("月视图") and isSelected()).assertExists()
        rule.onNodeWithText("统计").performClick()
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("统计") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("月视图").performClick()
        waitFor(monthTitle(today))
    }

    /** B1: the month grid shows the server's per-day counts after moving a month on and back, and its holidays. */
    @Test fun monthShowsServerCountsAndHolidays() {
        run {
            register("bob")
            addItem(today, "company", "周会")
            addItem(today, "personal", "买菜")
            moveMonth("下个月", today.plusMonths(1))
            moveMonth("上个月", today)
            waitFor(hasText("公司1"))
            waitFor(hasText("个人1"))
            // National Day of 2026, a year the server's holiday table knows.
            var shown = today
            while (shown.year * 12 + shown.monthValue != 2026 * 12 + 10) {
                val forward = shown.year * 12 + shown.monthValue < 2026 * 12 + 10
                shown = if (forward) shown.plusMonths(1) else shown.minusMonths(1)
                moveMonth(if (forward) "下个月" else "上个月", shown)
            }
            waitFor(hasText("国庆节"))
        }
    }

    /** B2: the add menu opens the week view with the week's items; the arrows change weeks. */
    @Test fun weekViewShowsTheWeekAndChangesWeeks() {
        run {
            register("carol")
            addItem(today, "company", "周会")
            rule.onNodeWithContentDescription("添加").performClick()
            rule.onNodeWithText("📅 周视图").performClick()
            val week = today.get(WeekFields.ISO.weekOfWeekBasedYear())
            val year = today.get(WeekFields.ISO.weekBasedYear())
            waitFor(hasText("${year}年 第${week}周"))
            waitFor(hasText("\uD83D\uDCBC 1"))
            rule.onNodeWithText("▶").performClick()
            val next = today.plusWeeks(1)
            waitFor(hasText("${next.get(WeekFields.ISO.weekBasedYear())}年 第${next.get(WeekFields.ISO.weekOfWeekBasedYear())}周"))
            // Tapping a day opens the day route (its tab turns selected) on that date.
            rule.onNodeWithText("${next.monthValue}/${next.dayOfMonth}").performClick()
            rule.waitUntil(30_000) { rule.onAllNodes(hasText("日视图") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
            assertEquals(next, ViewModelProvider(rule.activity)[CalendarViewModel::class.java].uiState.value.selectedDate)
        }
    }

    /** The arrows reach week 53 of a year that has one (2026), from week 52 and from week 1 of 2027. */
    @Test fun weekArrowsReachWeek53() {
        register("hank")
        rule.onNodeWithContentDescription("添加").performClick()
        rule.onNodeWithText("📅 周视图").performClick()
        val vm = ViewModelProvider(rule.activity)[CalendarViewModel::class.java]
        for ((year, week, arrow) in listOf(Triple(2026, 52, "▶"), Triple(2027, 1, "◀"))) {
            vm.loadWeekData(year, week)
            waitFor(hasText("${year}年 第${week}周"))
            rule.onNodeWithText(arrow).performClick()
            waitFor(hasText("2026年 第53周"))
        }
    }

    /** B3: a day picked in the month grid shows that day's items; the 月视图 tab goes back to the grid. */
    @Test fun pickedDayShowsItsItemsAndMonthTabReturnsToGrid() {
        register("gina")
        val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)
        addItem(today, "company", "周会")
        addItem(other, "personal", "买菜")
        moveMonth("下个月", today.plusMonths(1))
        moveMonth("上个月", today)
        waitFor(hasText("个人1"))
        rule.onNode(hasText("${other.dayOfMonth}") and hasClickAction()).performClick()
        waitFor(hasText("${other.year}年${other.monthValue}月${other.dayOfMonth}日"))
        waitFor(hasText("买菜"))
        rule.onAllNodes(hasText("周会")).assertCountEquals(0)
        rule.onNodeWithText("月视图").performClick()
        waitFor(monthTitle(today))
    }

    /** A5 and A3: logging out returns to the login screen; logging in again opens the month view. */
    @Test fun logoutReturnsToLoginAndLoginOpensMonth() {
        rule.activityRule.scenario.let { scenario ->
            register("dave")
            scenario.onActivity { ViewModelProvider(it)[AuthViewModel::class.java].logout() }
            waitFor(hasText("登录"))
            typeCredentials("dave", "secret1")
            rule.onNodeWithText("登录").performClick()
            waitFor(monthTitle(today))
        }
    }

    /** The next user on this device does not get the previous user's cached days. */
    @Test fun anotherUserDoesNotKeepThePreviousUsersCache() {
        rule.activityRule.scenario.let { scenario ->
            register("erin")
            addItem(today, "company", "周会")
            moveMonth("下个月", today.plusMonths(1))
            moveMonth("上个月", today)
            waitFor(hasText("公司1"))
            val cache = CacheRepository.getInstance(context)
            val month = "%04d-%02d".format(today.year, today.monthValue)
            assertEquals(1, runBlocking { cache.getMonthSnapshots(month) }.size)
            scenario.onActivity { ViewModelProvider(it)[AuthViewModel::class.java].logout() }
            waitFor(hasText("登录"))
            register("frank")
            rule.waitUntil(30_000) { runBlocking { cache.getMonthSnapshots(month) }.isEmpty() }
            rule.waitUntil(30_000) { rule.onAllNodes(hasText("公司1")).fetchSemanticsNodes().isEmpty() }
        }
    }
}
