/*
 * Robolectric UI tests drive MainActivity through the settings screens against a StubServer
 * started for each test. They then check the screen, the server's data through ApiClient, the
 * local cache or UpdateService's state. Each test registers a user through login(), which can seed
 * server data with the fresh token before the login form is filled, and ends on the settings tab.
 * The @After method closes any relaunched activity and stops the server. publish, bsdiff and md5
 * build release payloads for the update tests, and runService hands the service start the app
 * asked for to a Robolectric service controller.
 */
package com.nordavik.app

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.CacheRepository
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.LoginRequest
import com.nordavik.app.data.model.WorkItem
import com.nordavik.app.update.UpdateService
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.stub.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.security.MessageDigest
import java.time.LocalDate
import java.util.Properties
import javax.mail.Message
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** Settings jobs J1–J12: log in to MainActivity against the stand-in backend, open the settings tab and do the job. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Property initializers and init blocks run in declaration order, so this call runs before the
     * server starts and before the compose rule below is created.
     */
    init { freshViewModelFactory() }

    private val server = StubServer.start()
    init { ApiClient.setAuthToken(null) } // a token left by an earlier test would skip the login screen
    /**
     * createAndroidComposeRule launches MainActivity before each test body, so anything that must
     * hold at launch is set in the initializers above it.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Set only by the restart test; stop() closes it so the second activity does not outlive the
     * test.
     */
    private var relaunched: ActivityScenario<MainActivity>? = null
    @After fun stop() { relaunched?.close(); server.stop(0) }
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Resolved through ViewModelProvider on every use, so it returns the CalendarViewModel held by
     * rule.activity's store, the same instance the screen uses.
     */
    private val vm get() = ViewModelProvider(rule.activity)[CalendarViewModel::class.java]
    /**
     * Builds the Authorization header from whatever token TokenManager holds when it is read.
     */
    private val bearer get() = "Bearer " + TokenManager.getInstance(app).getToken()

    /**
     * Registers the test user on the StubServer, then passes the Bearer header to before so a test
     * can seed data ahead of the login. It then fills the login form and opens the settings tab.
     * The base URL must be set first because register goes through ApiClient.
     */
    private fun login(before: suspend (String) -> Unit = {}) {
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
        runBlocking { before("Bearer " + ApiClient.api.register(LoginRequest("alice", "pw1234")).body()!!.token!!) }
        rule.waitUntil(60_000) { rule.onAllNodes(hasSetTextAction() and hasText("用户名")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction() and hasText("用户名")).performTextInput("alice")
        rule.onNode(hasSetTextAction() and hasText("密码")).performTextInput("pw1234")
        rule.onNode(hasText("登录") and hasClickAction()).performClick()
        settingsTab()
    }

    /**
     * Waits for the account entry, which marks the settings list as shown.
     */
    private fun settingsTab() {
        tab("设置")
        waitText("🔑 账号与 AI")
    }

    /**
     * Matching the Tab role as well as the text keeps a row or heading with the same text from
     * being clicked instead. It waits up to 30 s for the tab to exist before clicking.
     */
    private fun tab(t: String) {
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(t) and role(Role.Tab)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText(t) and role(Role.Tab)).performClick()
    }

    private fun role(r: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, r)

    /**
     * By default this matches substrings. On timeout it rethrows as an AssertionError that lists
     * the texts on screen and keeps the cause.
     */
    private fun waitText(t: String, exact: Boolean = false) = try {
        rule.waitUntil(30_000) { rule.onAllNodesWithText(t, substring = !exact).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { throw AssertionError("no \"$t\" in " + screenTexts(rule), e) }

    /**
     * Scrolls the node into view when it is inside a scrollable container. runCatching ignores the
     * failure for a node with no scrollable parent, and the click runs either way.
     */
    private fun click(t: String) {
        val node = rule.onNode(hasText(t) and hasClickAction())
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /**
     * Expects theme and layout to take effect as soon as they are picked. It then closes the
     * scenario and launches a new one with no saved state, so both choices must come from storage.
     * The kanban layout is recognised by the exact heading 💼 公司.
     */
    @Test fun themeAndLayoutChangeAtOnceAndSurviveRestart() {
        login()
        click("🎨 主题")
        click("深色终端")
        chosen("深色终端")
        click("← 返回")
        click("📐 日视图布局")
        click("看板分组")
        chosen("看板分组")
        // A cold start (no saved state) reads both from the prefs: the day view comes up as a kanban.
        rule.activityRule.scenario.close()
        relaunched = ActivityScenario.launch(MainActivity::class.java)
        tab("日视图")
        waitText("💼 公司", exact = true)
        settingsTab()
        click("🎨 主题")
        chosen("深色终端")
    }

    /**
     * A choice counts as picked when a selected node sits beside the node carrying its text in the
     * unmerged tree; in the merged tree the indicator would be folded into its row.
     */
    private fun chosen(t: String) = rule.onNode(isSelected() and hasAnySibling(hasText(t)), useUnmergedTree = true).assertExists()

    /**
     * Seeds three items for today: one company, one personal from email_auto and one personal
     * entered manually. It then switches off company and the email source, so only the manual
     * personal item may remain in the day view.
     */
    @Test fun hiddenSectionAndSourceHiddenInDayView() {
        val date = LocalDate.now().toString()
        login { t ->
            for ((type, text, source) in listOf(Triple("company", "公司的事", "manual"), Triple("personal", "邮件来的", "email_auto"), Triple("personal", "自己写的", "manual")))
                ApiClient.api.addItem(date, AddItemRequest(type, mapOf("text" to text, "summary" to text, "source" to source)), t)
        }
        click("👁 显示")
        rule.onAllNodes(isToggleable())[0].performClick() // 公司, the first switch of the page
        rule.onAllNodes(isToggleable()).onLast().performScrollTo().performClick() // 邮件, the last
        tab("日视图")
        waitText("自己写的")
        for (hidden in listOf("💼 公司工作", "公司的事", "邮件来的")) rule.onNodeWithText(hidden).assertDoesNotExist()
    }

    /**
     * The saved key is expected to show only its last four characters: sk-test-1234567890 becomes
     * sk-****7890.
     */
    @Test fun apiKeySavedShownMaskedWithBalance() {
        login()
        click("🔑 账号与 AI")
        waitText("余额：¥")
        rule.onNode(hasText("设置") and role(Role.Button)).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("sk-test-1234567890")
        click("保存")
        waitText("sk-****7890")
        rule.onNodeWithText("修改/清除").assertExists()
    }

    /**
     * Runs GreenMail standalone in a separate JVM, with IMAP on port 143 and SMTP on a free port,
     * and sends it two mails for the configured user. After the account is saved through the form,
     * both mails must be fetched as unread and imported as two pending items.
     */
    @Test fun emailConfigSavedAndTodaysMailFetchedFromGreenMail() {
        login()
        // Binding port 0 gets a free port from the OS; the socket is closed at once so GreenMail
        // can bind that port.
        val smtp = ServerSocket(0).use { it.localPort }
        val gm = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "-Dgreenmail.imap.hostname=127.0.0.1", "-Dgreenmail.imap.port=143",
            "-Dgreenmail.smtp.hostname=127.0.0.1", "-Dgreenmail.smtp.port=$smtp", "-Dgreenmail.users=alice:secret@example.com",
            "-Dgreenmail.users.login=email", "-jar", "target/greenmail/greenmail-standalone-2.0.1.jar",
        ).redirectErrorStream(true).redirectOutput(File("target/greenmail.log")).start()
        // The finally block kills the GreenMail process even when a check fails, so it does not
        // keep port 143 for the next test.
        try {
            // Transport.send needs SMTP accepting connections and the fetch needs IMAP, so both
            // ports are polled first.
            waitPort(143); waitPort(smtp)
            val session = Session.getInstance(Properties().apply { put("mail.smtp.host", "127.0.0.1"); put("mail.smtp.port", "$smtp") })
            for (subject in listOf("周报", "会议纪要")) Transport.send(MimeMessage(session).apply {
                setFrom(InternetAddress("bob@example.com")); setRecipients(Message.RecipientType.TO, "alice@example.com")
                setSubject(subject, "UTF-8"); setText("正文 $subject", "UTF-8")
            })
            click("📧 邮箱")
            click("配置邮箱")
            // The form's text fields in order are address, host, port and password.
            val fields = rule.onAllNodes(hasSetTextAction())
            fields[0].performTextInput("alice@example.com")
            fields[1].performTextInput("127.0.0.1")
            fields[2].performTextClearance() // the port field starts at "993"
            fields[2].performTextInput("143")
            fields[3].performTextInput("secret")
            click("保存")
            waitText("已配置：alice@example.com")
            click("🔍 抓取今日邮件")
            waitText("今日邮件 2 封：未读 2")
            // The mails went to the server as well: it imports them for review ("confirm").
            val pending = runBlocking { ApiClient.api.getPendingItems(LocalDate.now().toString(), bearer).body()!! }
            assertEquals(2, pending.items?.size)
            // A server that takes the connection and never answers (SSL, as the port is not 143): the fetch ends and says so.
            ServerSocket(0).use { silent ->
                click("修改配置")
                // The port is replaced with the silent socket's port and the password is typed
                // again before saving. Inside use the ServerSocket stays bound but never accepts,
                // so the OS backlog takes the connection and nothing is ever read or answered.
                rule.onAllNodes(hasSetTextAction())[2].performTextClearance()
                rule.onAllNodes(hasSetTextAction())[2].performTextInput("${silent.localPort}")
                rule.onAllNodes(hasSetTextAction())[3].performTextInput("secret")
                click("保存")
                waitText("127.0.0.1:${silent.localPort}")
                click("🔍 抓取今日邮件")
                rule.waitUntil(60_000) { rule.onAllNodesWithText("邮箱连接失败", substring = true).fetchSemanticsNodes().isNotEmpty() }
            }
        } finally {
            gm.destroy()
        }
    }

    /**
     * Polls every 200 ms by opening and closing a socket until one connects. After 30 s the check
     * fails, with GreenMail's log as the message.
     */
    private fun waitPort(port: Int) {
        val end = System.currentTimeMillis() + 30_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < end) { "GreenMail did not start: " + File("target/greenmail.log").readText() }
            Thread.sleep(200)
        }
    }

    /**
     * Adds an item to the local cache only, then expects the manual sync to push it to the server,
     * reporting one day synced. A second offline item is then pushed by calling onAvailable on
     * every network callback the ConnectivityManager shadow holds, and the server is polled until
     * it has that item.
     */
    @Test fun offlineEditSyncedByManualSyncAndOnReconnect() {
        login()
        val today = LocalDate.now().toString()
        runBlocking { CacheRepository.getInstance(app).localAddItem(today, "company", "离线写的", "离线写的") }
        click("💾 同步与存储")
        click("🔄 手动同步")
        waitText("✅ 已同步 1 天")
        val day = runBlocking { ApiClient.api.getDayData(today, bearer).body()!! }
        assertEquals(listOf("离线写的"), day.company!!.map { it.text ?: it.summary })
        // The sync reloads the day; the next edit waits for that load, which rewrites the day's items.
        idleUntil(30_000) { vm.uiState.value.dayData?.company.orEmpty().any { it.text == "离线写的" } }
        // When the network comes back, the registered callback syncs the next offline edit by itself.
        runBlocking { CacheRepository.getInstance(app).localAddItem(today, "company", "重连后同步", "重连后同步") }
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idleUntil(30_000) { runBlocking { ApiClient.api.getDayData(today, bearer).body()!! }.company!!.any { it.text == "重连后同步" } }
    }

    /**
     * Makes a conflict by saving a local snapshot dated an hour ahead and loading the day. Picking
     * the server copy first must also make the next conflicting load take the server copy without
     * asking. Keeping local with the remember switch on must send the locally added item to the
     * server and store the choice for that date until the settings reset clears it.
     */
    @Test fun conflictDialogChoicesAndReset() {
        val date = LocalDate.now().toString()
        login { t -> ApiClient.api.addItem(date, AddItemRequest("company", mapOf("text" to "服务器版")), t) }
        // The entry's month load caches the server's day; a local copy saved before it ends would be overwritten.
        idleUntil(30_000) { vm.uiState.value.monthData?.containsKey(date) == true }
        val cache = CacheRepository.getInstance(app)
        // Reads the cached snapshot of the day and returns the texts of its company items.
        fun baseline() = cache.snapshotToDayData(runBlocking { cache.getDaySnapshot(date) })!!.company!!.map { it.text }
        // A local copy of the day, newer than the server's and different from it, then a load of the day.
        fun conflictingEdit() {
            // mtime is in epoch seconds; currentTimeMillis / 1000.0 + 3600 places it one hour
            // after now. The snapshot is tagged local.
            runBlocking { cache.saveDaySnapshot(date, DayData(company = listOf(WorkItem(text = "本地版")), mtime = System.currentTimeMillis() / 1000.0 + 3600), "local") }
            rule.runOnUiThread { vm.loadDayData(date) }
        }
        conflictingEdit()
        waitText("同步冲突：$date")
        waitText("：本地版")
        waitText("：服务器版")
        click("使用服务器")
        idleUntil(30_000) { vm.uiState.value.pendingConflict == null && baseline() == listOf("服务器版") }
        // A local edit, made while no load of the day runs (a load rewrites the day's items and would race with it).
        runBlocking { cache.localAddItem(date, "company", "本地新增", "本地新增") }
        // The day's next load after a choice takes the server's copy without asking.
        conflictingEdit()
        idleUntil(30_000) { baseline() == listOf("服务器版") }
        // "Keep local", remembered for the day: the local copy stays the baseline and the local edit goes to the server.
        conflictingEdit()
        waitText("同步冲突：$date")
        // Switches on the remember toggle next to its label before choosing, so the choice is
        // stored for this date.
        rule.onNode(isToggleable() and hasAnySibling(hasText("以后同类冲突都这样处理"))).performClick()
        click("保留本地")
        idleUntil(30_000) { vm.uiState.value.pendingConflict == null }
        assertEquals(listOf("本地版"), baseline())
        // The server keeps its own item and gains the locally added one, in that order.
        assertEquals(listOf("服务器版", "本地新增"), runBlocking { ApiClient.api.getDayData(date, bearer).body()!!.company!!.map { it.text } })
        assertEquals(mapOf(date to "local"), runBlocking { cache.conflictChoices() })
        // Settings "reset choices" forgets the remembered choice.
        click("💾 同步与存储")
        click("重置冲突选择")
        waitText("已重置冲突选择")
        assertEquals(emptyMap<String, String>(), runBlocking { cache.conflictChoices() })
    }

    /**
     * Uploads a 300,000-byte recording and caches one day both as a snapshot and as parsed items.
     * Clearing the parse cache takes the cached days from 1 to 0, while the storage line still
     * reads 0.29 MB (300,000 / 1,048,576 ≈ 0.286). Cleaning the month picked in the date dialog
     * must then remove one file and leave 0.00 MB.
     */
    @Test fun cacheClearedStorageShownAndMonthCleaned() {
        val date = LocalDate.now().toString()
        login { t ->
            val part = okhttp3.MultipartBody.Part.createFormData("file", "a.m4a", okhttp3.RequestBody.create(null, ByteArray(300_000)))
            ApiClient.mediaApi.voiceRecord(date, part, t).body()!!
        }
        runBlocking {
            CacheRepository.getInstance(app).saveDaySnapshot(date, DayData(company = listOf(WorkItem(text = "x"))), "server")
            CacheRepository.getInstance(app).saveDayItems(date, DayData(company = listOf(WorkItem(text = "x"))))
        }
        // Recounts the cached days so the storage page starts from the two writes above.
        vm.refreshCachedCount()
        click("💾 同步与存储")
        waitText("已缓存 1 天")
        click("清除解析缓存")
        waitText("✅ 已清除解析缓存")
        waitText("已缓存 0 天")
        waitText("已用 0.29 MB / 512 MB")
        click("📅 选择日期")
        // Picks today in the date picker through the clickable node whose text contains Today.
        rule.onNode(hasText("Today", substring = true) and hasClickAction()).performClick()
        click("确定")
        waitText("📅 $date")
        click("按月清理")
        waitText("整月")
        click("确认清理")
        rule.waitUntil(30_000) { vm.uiState.value.toastMessage?.startsWith("✅ 已清理 1 个文件") == true }
        waitText("已用 0.00 MB")
    }

    /**
     * Publishes version 2.0.0 with code 300 and a 50,000-byte body of values 0 to 250 repeating.
     * It expects an offer, a download through UpdateService and an ACTION_VIEW intent for an APK
     * through the app's file provider. The file in cache/downloads must match the published bytes.
     */
    @Test fun updateOfferedDownloadedAndInstalled() {
        login()
        // state is read and written through the class, so it outlives a single test; it is reset
        // to null first.
        UpdateService.state = null
        val apk = ByteArray(50_000) { (it % 251).toByte() }
        publish("2.0.0", 300, apk)
        click("🔍 检查更新")
        waitText("发现新版本 2.0.0")
        click("下载更新")
        // The click only requests the service. Robolectric records the start without running it,
        // so runService creates the service and delivers its start command.
        runService()
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("安装") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(UpdateService.state == "ready")
        click("安装")
        waitText("完成")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.nordavik.app.fileprovider", install.data!!.authority)
        assertTrue(File(app.cacheDir, "downloads/workcalendar_update.apk").readBytes().contentEquals(apk))
    }

    /**
     * Uses the installed package file as the old bytes, writing 40,000 bytes of a repeating 0 to 6
     * pattern when the file is missing. It then publishes a patch to 45,000 new bytes and starts
     * UpdateService with diff info and an empty apk_url; the result must equal new.
     */
    @Test fun diffPatchAppliedToInstalledApk() {
        login()
        UpdateService.state = null
        val old = File(app.packageCodePath).apply { parentFile?.mkdirs(); if (!exists()) writeBytes(ByteArray(40_000) { (it % 7).toByte() }) }.readBytes()
        val new = ByteArray(45_000) { (it % 13).toByte() }
        val patchPath = publish("patch", 0, bsdiff(old, new))
        // md5 covers the expected output, while diff_md5 hashes a second bsdiff of the same
        // inputs, written to cache file x.
        val info = com.nordavik.app.data.model.UpdateInfoResponse(
            ok = true, latest_version = "2.0.1", version_code = 301, apk_url = "", md5 = md5(new),
            diff_available = true, diff_url = patchPath, diff_md5 = md5(File(app.cacheDir, "x").apply { writeBytes(bsdiff(old, new)) }.readBytes()),
        )
        UpdateService.start(app, info, false)
        runService()
        // Waits for either end state, so a failure shows as a mismatch on the error text rather
        // than as a timeout.
        rule.waitUntil(30_000) { UpdateService.state == "ready" || UpdateService.state?.startsWith("error:") == true }
        assertEquals("ready", UpdateService.state)
        assertTrue(File(app.cacheDir, "downloads/workcalendar_update.apk").readBytes().contentEquals(new))
    }

    /** A stop while the package downloads ends the update quietly: it is never reported ready. */
    @Test fun updateStoppedWhileDownloading() {
        ApiClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
        UpdateService.state = null
        // The 20,000,000-byte body keeps the download under way when the stop command arrives.
        val path = publish("2.0.2", 302, ByteArray(20_000_000))
        UpdateService.start(app, com.nordavik.app.data.model.UpdateInfoResponse(ok = true, latest_version = "2.0.2", version_code = 302, apk_url = ApiClient.baseUrl.trimEnd('/') + path), false)
        // Delivers ACTION_STOP to the same service controller as a second start command, with
        // start id 2, right after the first one.
        runService().withIntent(Intent(app, UpdateService::class.java).setAction(UpdateService.ACTION_STOP)).startCommand(0, 2)
        // Waits for null or ready; the assertion then demands null, so a download that completes
        // despite the stop fails the test.
        rule.waitUntil(30_000) { UpdateService.state == null || UpdateService.state == "ready" }
        assertEquals(null, UpdateService.state)
    }

    /**
     * Waits until the app has asked to start any service, then drains the started-service queue up
     * to the first intent with ACTION_START. It builds the service with that intent and calls
     * onCreate, then onStartCommand with flags 0 and start id 1.
     */
    private fun runService(): org.robolectric.android.controller.ServiceController<UpdateService> {
        rule.waitUntil(30_000) { shadowOf(app).peekNextStartedService() != null }
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.action == UpdateService.ACTION_START }
        return Robolectric.buildService(UpdateService::class.java, started).create().startCommand(0, 1)
    }

    /** Publishes bytes on the stand-in backend; returns the path it serves them at. */
    private fun publish(version: String, code: Int, bytes: ByteArray): String {
        // POSTs the raw bytes to stub/release with version and code in the query string. The JSON
        // reply is scanned with a regex for apk_path, and a missing match throws.
        val c = URL("${ApiClient.baseUrl}stub/release?version=$version&code=$code").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(bytes) }
        val body = c.inputStream.readBytes().decodeToString()
        return Regex("\"apk_path\":\"([^\"]+)\"").find(body)!!.groupValues[1]
    }

    /**
     * Lowercase hex with two digits per byte, so 16 bytes give 32 characters. %02x prints a
     * negative byte as its unsigned value, so 0xFF gives ff.
     */
    private fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }

    /** A BSDIFF40 patch: one control entry, bytewise differences over the common length, the rest as extra. */
    private fun bsdiff(old: ByteArray, new: ByteArray): ByteArray {
        // n is the shared length. With 40,000 old and 45,000 new bytes, the control entry is
        // 40,000 bytes to add, 5,000 extra bytes and a seek of 0.
        val n = minOf(old.size, new.size)
        // Writes v as 8 little-endian bytes, lowest first: 300 gives 2C 01 00 00 00 00 00 00.
        // Every value passed here is non-negative.
        fun le(v: Long) = ByteArray(8) { (v shr (8 * it)).toByte() }
        // Compresses with commons-compress bzip2; closing the stream through use writes the
        // trailer before toByteArray is read.
        fun bz(b: ByteArray) = ByteArrayOutputStream().also { o -> BZip2CompressorOutputStream(o).use { it.write(b) } }.toByteArray()
        val ctrl = bz(le(n.toLong()) + le((new.size - n).toLong()) + le(0))
        // Each diff byte is new minus old wrapped to a byte, so adding it to old modulo 256 gives
        // new. For example, old 250 and new 3 give 9, and 250 + 9 = 259 ≡ 3.
        val diff = bz(ByteArray(n) { (new[it] - old[it]).toByte() })
        val extra = bz(new.copyOfRange(n, new.size))
        // Layout: the 8-byte magic, then the compressed control size, the compressed diff size and
        // the new file size, each as 8 little-endian bytes, followed by the three blocks.
        return "BSDIFF40".toByteArray() + le(ctrl.size.toLong()) + le(diff.size.toLong()) + le(new.size.toLong()) + ctrl + diff + extra
    }

    /**
     * Submitting with no text expects the server's error naming the missing description field.
     * After a real submit and close, the typed text must be gone from the screen.
     */
    @Test fun feedbackSentAndEmptyFeedbackRefused() {
        login()
        click("💬 反馈")
        click("提交")
        waitText("缺少 description") // the server refuses an empty text and says which field is missing
        rule.onNode(hasSetTextAction()).performTextInput("日历很好用")
        click("提交")
        waitText("✅ 反馈已提交")
        click("关闭")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("日历很好用").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Expects the CalDAV guide to show the server's base URL. The device-link page must load that
     * URL in a WebView, with the stored bearer token sent as the Authorization header.
     */
    @Test fun bindingGuideAndWebViewOpen() {
        login()
        click("💾 同步与存储")
        click("❓ CalDAV 指南")
        waitText("CalDAV 绑定指南")
        waitText(ApiClient.baseUrl)
        click("知道了")
        click("← 返回")
        click("🔑 账号与 AI")
        click("🔗 关联设备")
        // The WebView is in the view hierarchy, not the semantics tree, so it is found by walking
        // decorView.
        rule.waitUntil(30_000) { findWebView(rule.activity.window.decorView) != null }
        val web = shadowOf(findWebView(rule.activity.window.decorView)!!) as ShadowWebView
        assertEquals(ApiClient.baseUrl, web.lastLoadedUrl)
        assertEquals(bearer, web.lastAdditionalHttpHeaders["Authorization"])
        waitText("alice")
        click("← 返回")
        waitText("🔑 账号与 AI")
    }

    /**
     * Depth-first search of the view tree that returns the first WebView. It checks a view before
     * its children and visits children in index order, returning null when there is none.
     */
    private fun findWebView(v: android.view.View): android.webkit.WebView? = when (v) {
        is android.webkit.WebView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
