// Stand-in for the app's backend: auth, settings, custom sections, nicknames, e-mail, feedback, update info, QR login.
package com.nordavik.stub

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.net.ssl.SSLSocketFactory

private fun authFail(status: Int, msg: String): Nothing = throw HttpError(status, msg, obj("ok" to false, "token" to null, "user" to null, "error" to msg))

private fun settingsJson(u: User) = obj("section_display" to u.sectionDisplay, "custom_sections" to u.customSections,
    "theme" to (u.prefs["theme"] ?: "default"), "theme_label" to (u.prefs["theme_label"] ?: "默认"), "registration" to "open",
    "external_url" to (u.prefs["external_url"] ?: ""), "daily_report_url" to (u.prefs["daily_report_url"] ?: ""))

private fun emailConfig(u: User): Obj {
    val c = u.emailConfig
    return obj("configured" to (!c.str("address").isNullOrBlank() && !c.str("password").isNullOrBlank()),
        "email_address" to (c.str("address") ?: ""), "email_server" to (c.str("server") ?: ""), "email_port" to (c.int("port") ?: 993),
        "password_masked" to mask(c.str("password")), "email_fetch_interval" to (c.int("fetch_interval") ?: 30),
        "email_type" to (c.str("email_type") ?: "work"), "email_auto_import" to (c.str("auto_import") ?: "confirm"), "username" to u.username)
}

/** Mails reported by the client become items (auto_import=direct) or plugin-inbox entries (confirm). */
private fun importMails(u: User, date: String, mails: List<Map<String, Any?>>): Int {
    val mode = emailConfig(u)["email_auto_import"]
    if (mode == "off") return 0
    val section = if (emailConfig(u)["email_type"] == "personal") "personal" else "company"
    return mails.count { m ->
        val subject = m.str("subject")?.takeIf { it.isNotBlank() } ?: return@count false
        val item = obj("type" to section, "summary" to "📧 $subject", "detail" to listOfNotNull(m.str("from")?.let { "发件人：$it" }, m.str("body")).joinToString("\n\n"), "source" to "email_auto")
        if (mode == "direct") u.addItem(date, section, item, "email") else addPending(u, date, item, "email")
        true
    }
}

/** A minimal IMAP client (JDK sockets): counts today's inbox mail, unseen ones and their subjects. */
private fun imapToday(host: String, port: Int, user: String, password: String): Obj {
    val socket = if (port == 143) Socket() else SSLSocketFactory.getDefault().createSocket()
    socket.apply { connect(InetSocketAddress(host, port), 15000) }.apply { soTimeout = 20000 }.use { s ->
        val inp = BufferedReader(InputStreamReader(s.getInputStream(), Charsets.UTF_8))
        val out = OutputStreamWriter(s.getOutputStream(), Charsets.UTF_8)
        var n = 0
        fun cmd(c: String): List<String> {
            val tag = "a${++n}"
            out.apply { write("$tag $c\r\n") }.flush()
            val lines = mutableListOf<String>()
            while (true) {
                val line = inp.readLine() ?: throw IllegalStateException("IMAP connection closed")
                if (line.startsWith("$tag ")) {
                    if (!line.startsWith("$tag OK")) throw IllegalStateException("IMAP: $line")
                    return lines
                }
                lines += line
            }
        }
        inp.readLine()
        fun q(v: String) = "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
        cmd("LOGIN ${q(user)} ${q(password)}")
        val total = cmd("SELECT INBOX").firstNotNullOfOrNull { Regex("""^\* (\d+) EXISTS""").find(it)?.groupValues?.get(1)?.toInt() } ?: 0
        val since = LocalDate.now().format(DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.US))
        fun ids(c: String) = cmd(c).filter { it.startsWith("* SEARCH") }.flatMap { it.removePrefix("* SEARCH").trim().split(" ") }.filter { it.isNotEmpty() }
        val todayIds = ids("SEARCH SINCE $since")
        val unseen = ids("SEARCH UNSEEN SINCE $since")
        // Subjects are returned as raw header text, so RFC 2047 encoded words are not decoded and
        // folded continuation lines are dropped; a full IMAP mail client would decode and unfold
        // both.
        val titles = if (todayIds.isEmpty()) emptyList() else cmd("FETCH ${todayIds.joinToString(",")} (BODY.PEEK[HEADER.FIELDS (SUBJECT)])")
            .filter { it.startsWith("Subject:", true) }.map { it.substringAfter(':').trim() }
        runCatching { cmd("LOGOUT") }
        return obj("new" to unseen.size, "read" to todayIds.size - unseen.size, "sent" to 0, "inbox_count" to total,
            "total" to todayIds.size, "titles" to titles)
    }
}

fun Router.settingsRoutes() {
    post("/api/auth/register", auth = false) { r ->
        val name = r.body.str("username")?.trim().orEmpty()
        val pw = r.body.str("password").orEmpty()
        if (name.isEmpty() || pw.isEmpty()) authFail(400, "用户名和密码不能为空")
        if (pw.length < 4) authFail(400, "密码至少 4 位")
        if (r.store.users.containsKey(name)) authFail(409, "用户名已存在")
        val u = r.store.register(name, pw, r.body.str("nickname") ?: r.body.str("display_name") ?: "")
        obj("ok" to true, "token" to r.store.newToken(u), "user" to u.json())
    }
    post("/api/auth/login", auth = false) { r ->
        val u = r.store.users[r.body.str("username")?.trim().orEmpty()]
        if (u == null || u.password != r.body.str("password")) authFail(401, "用户名或密码错误")
        obj("ok" to true, "token" to r.store.newToken(u), "user" to u.json())
    }

    get("/api/settings") { r -> settingsJson(r.user) }
    put("/api/settings") { r ->
        val u = r.user
        for ((k, v) in r.body) {
            val value = v?.toString() ?: continue
            val m = Regex("""^(?:show_(\w+)|(\w+?)_(style|color|order))$""").find(k)
            val sec = m?.groupValues?.let { it[1].ifEmpty { it[2] } }
            if (sec != null && (sec in u.sectionDisplay || u.customSections.any { it["key"] == sec })) {
                val cfg = u.sectionDisplay.getOrPut(sec) { obj("show" to true) }
                when (m!!.groupValues[3]) {
                    "" -> cfg["show"] = r.body.bool(k) ?: true
                    "order" -> cfg["order"] = value.toIntOrNull() ?: 0
                    else -> cfg[m.groupValues[3]] = value
                }
            } else u.prefs[k] = value
        }
        settingsJson(u)
    }
    get("/api/settings/custom_sections") { r -> r.user.customSections }
    post("/api/settings/custom_sections") { r ->
        val u = r.user
        val key = r.body.str("key")?.trim()?.takeIf { it.isNotEmpty() } ?: ("custom_" + r.store.nextId())
        if (key in BUILT_IN) throw HttpError(400, "不能覆盖内置板块：$key")
        val old = u.customSections.firstOrNull { it["key"] == key }
        val sec = old ?: obj("key" to key, "label" to key, "show_in_panel" to true, "style" to "summary", "emoji" to "", "color" to "", "type" to "list", "title_re" to "")
        for ((k, v) in r.body) if (v != null && k != "key") sec[k] = v
        if (old == null) u.customSections += sec
        obj("status" to "ok", "replaced" to (old != null), "custom_section" to sec)
    }
    delete("/api/settings/custom_sections/{key}") { r ->
        val removed = r.user.customSections.removeAll { it["key"] == r.p(0) }
        if (!removed) throw HttpError(404, "板块不存在", obj("status" to "error", "ok" to false, "error" to "板块不存在：${r.p(0)}"))
        r.user.sectionDisplay.remove(r.p(0))
        obj("status" to "ok", "ok" to true)
    }
    get("/api/settings/section_nicknames") { r -> r.user.nicknames }
    put("/api/settings/section_nicknames") { r ->
        for ((k, v) in r.body) r.user.nicknames[k] = v?.toString()?.trim() ?: ""
        obj("status" to "ok", "section_nicknames" to r.user.nicknames)
    }

    get("/api/email/config") { r -> emailConfig(r.user) }
    put("/api/email/config") { r ->
        val c = r.user.emailConfig
        for ((k, v) in r.body) if (v != null) c[k] = v
        if (c.str("email_type") !in listOf(null, "work", "personal")) throw HttpError(400, "email_type 只能是 work/personal")
        if (c.str("auto_import") !in listOf(null, "off", "confirm", "direct")) throw HttpError(400, "auto_import 只能是 off/confirm/direct")
        obj("ok" to true, "status" to "ok")
    }
    post("/api/email/fetch") { r ->
        val c = r.user.emailConfig
        if (emailConfig(r.user)["configured"] != true) throw HttpError(400, "邮箱未配置")
        val host = c.str("server")?.takeIf { it.isNotBlank() } ?: ("imap." + c.str("address")!!.substringAfter('@'))
        val stats = runCatching { imapToday(host, c.int("port") ?: 993, c.str("address")!!, c.str("password")!!) }
            .getOrElse { throw HttpError(502, "邮箱连接失败：${it.message}") }
        stats["date"] = today()
        r.user.emailStats[today()] = LinkedHashMap(stats)
        stats + obj("async" to false, "started" to true, "fetching" to false, "message" to "已拉取 ${stats["total"]} 封今日邮件")
    }
    post("/api/email/stats") { r ->
        val date = date(r.body.str("date"))
        val stats = LinkedHashMap(r.body).apply { remove("imported_mails") }
        r.user.emailStats[date] = stats
        val n = importMails(r.user, date, r.body.objs("imported_mails"))
        r.user.day(date).touch()
        obj("ok" to true, "status" to "ok", "imported" to n)
    }

    post("/api/feedback") { r ->
        need(r.body.str("description"), "description")
        val id = r.store.nextId().toLong()
        r.user.feedback += (r.body + obj("id" to id, "created_at" to now())).toMutableMap()
        obj("ok" to true, "status" to "ok", "id" to id)
    }

    // Update info: a release is published to this server with POST /stub/release (body = APK bytes).
    post("/stub/release", auth = false) { r ->
        val version = need(r.q("version"), "version")
        val code = r.q("code")?.toIntOrNull() ?: throw HttpError(400, "缺少 code")
        if (r.bytes.isEmpty()) throw HttpError(400, "缺少 APK 内容")
        val name = "app-$version.apk"
        r.store.files["/files/update/$name"] = "application/vnd.android.package-archive" to r.bytes
        val md5 = MessageDigest.getInstance("MD5").digest(r.bytes).joinToString("") { "%02x".format(it) }
        r.store.releases += obj("latest_version" to version, "version_code" to code, "apk_name" to name, "path" to "/files/update/$name",
            "file_size" to r.bytes.size.toLong(), "md5" to md5, "release_notes" to (r.q("notes") ?: ""), "force_update" to (r.q("force") == "true"))
        obj("ok" to true, "apk_path" to "/files/update/$name", "md5" to md5)
    }
    get("/files/{*path}", auth = false) { r ->
        val (type, bytes) = r.store.files["/files/" + r.p(0)] ?: throw HttpError(404, "文件不存在")
        Raw(bytes, type)
    }
    get("/api/update/latest", auth = false) { r ->
        val from = r.q("from_version")
        val rel = r.store.releases.maxByOrNull { it["version_code"] as Int }
            ?: return@get obj("ok" to true, "latest_version" to (from ?: ""), "from_version" to from, "force_update" to false, "diff_available" to false)
        rel.filterKeys { it != "path" } + obj("ok" to true, "apk_url" to r.host + rel["path"], "diff_available" to false, "from_version" to from)
    }

    post("/api/plugin/qrlogin/confirm") { r ->
        val ticket = need(r.body.str("ticket"), "ticket").trim()
        if (r.store.qrTickets[ticket]?.get("username")?.let { it != r.user.username } == true) throw HttpError(409, "二维码已被其他账号使用")
        r.store.qrTickets[ticket] = obj("username" to r.user.username, "token" to r.store.newToken(r.user), "confirmed_at" to now())
        obj("status" to "ok", "message" to "已确认登录（${r.user.username}）")
    }
    get("/api/plugin/qrlogin/status", auth = false) { r -> // polled by the web/desktop side that showed the QR code
        val t = r.store.qrTickets[need(r.q("ticket"), "ticket")]
        if (t == null) obj("status" to "waiting") else obj("status" to "confirmed", "token" to t["token"], "username" to t["username"])
    }

    // Password reset: the code goes to the user's mailbox (the Outbox stand-in), never into the answer.
    post("/api/auth/forgot-password", auth = false) { r ->
        val u = r.store.users[r.body.str("username")?.trim().orEmpty()] ?: authFail(404, "用户不存在")
        val code = "%06d".format(java.security.SecureRandom().nextInt(1_000_000))
        r.store.resetCodes[u.username] = code
        Outbox.send(u.username, "验证码：$code")
        obj("ok" to true, "error" to null, "token" to null, "user" to null)
    }
    fun checkCode(r: Req): User {
        val u = r.store.users[r.body.str("username")?.trim().orEmpty()] ?: authFail(404, "用户不存在")
        val code = r.store.resetCodes[u.username]
        if (code == null || code != r.body.str("code")?.trim()) authFail(400, "验证码错误")
        return u
    }
    post("/api/auth/verify-code", auth = false) { r -> checkCode(r); obj("ok" to true, "error" to null, "token" to null, "user" to null) }
    post("/api/auth/reset-password", auth = false) { r ->
        val u = checkCode(r)
        val pw = r.body.str("new_password").orEmpty()
        if (pw.length < 4) authFail(400, "密码至少 4 位")
        u.password = pw
        r.store.resetCodes.remove(u.username)
        obj("ok" to true, "error" to null, "token" to null, "user" to null)
    }
}

/** Stand-in for the mail the backend sends (reset codes): messages per username, newest last. */
object Outbox {
    val messages = java.util.concurrent.ConcurrentHashMap<String, MutableList<String>>()
    fun send(username: String, text: String) { messages.getOrPut(username) { java.util.Collections.synchronizedList(mutableListOf()) } += text }
}
