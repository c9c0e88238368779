// Stand-in for the app's backend: the in-memory store (users, tokens, per-user days, items and lists, media).
package com.nordavik.stub

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.TreeMap
import java.util.UUID
import kotlin.math.max

typealias Obj = MutableMap<String, Any?>

fun obj(vararg pairs: Pair<String, Any?>): Obj = linkedMapOf(*pairs)
private val TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
fun now(): String = LocalDateTime.now().format(TS)
fun today(): String = LocalDate.now().toString()
fun date(s: String?): String = runCatching { LocalDate.parse(s!!.trim()).toString() }
    .getOrElse { throw HttpError(400, "日期格式应为 yyyy-MM-dd：$s") }
fun mask(s: String?): String = if (s.isNullOrEmpty()) "" else if (s.length <= 8) "****" else s.take(3) + "****" + s.takeLast(4)

val BUILT_IN = listOf("company", "personal", "chat")
private val EDITABLE = listOf("text", "summary", "detail", "details", "start_time", "end_time", "location", "source", "flag")

/** One user's day: items per section, location, and a per-day revision used by sync. */
class Day {
    val sections = LinkedHashMap<String, MutableList<Obj>>().apply { BUILT_IN.forEach { put(it, mutableListOf()) } }
    var location = ""
    val locationHistory = mutableListOf<String>()
    var mtime = 0.0
    var rev = 0
    val changed = HashMap<String, Int>() // uuid -> day rev of its last change
    val tombs = HashMap<String, Int>()   // uuid -> day rev of its deletion

    fun list(section: String) = sections.getOrPut(section) { mutableListOf() }
    fun touch(): Int = (++rev).also { mtime = max(System.currentTimeMillis() / 1000.0, mtime + 0.001) }
    fun changed(item: Obj) = touch().let { changed[item["uuid"] as String] = it }.also { tombs.remove(item["uuid"]) }
    fun add(section: String, item: Obj) = item.also { list(section).add(it) }.also { changed(it) }
    fun removed(item: Obj) = touch().let { tombs[item["uuid"] as String] = it }.also { changed.remove(item["uuid"]) }
    fun find(uuid: String): Pair<String, Obj>? =
        sections.firstNotNullOfOrNull { (sec, l) -> l.firstOrNull { it["uuid"] == uuid }?.let { sec to it } }
    fun count() = sections.values.sumOf { it.size }
}

class User(val id: Int, val username: String, var password: String, val nickname: String, val isAdmin: Boolean) {
    val days = TreeMap<String, Day>()
    val todos = mutableListOf<Obj>()
    val schedules = mutableListOf<Obj>()
    val pomodoros = mutableListOf<Obj>()
    val templates = mutableListOf<Obj>()
    val reportDocs = mutableListOf<Obj>()
    val feedback = mutableListOf<Obj>()
    val chat = mutableListOf<Obj>()
    val memory = mutableListOf<Obj>()
    val fillHistory = mutableListOf<Obj>()
    val pending = HashMap<String, MutableList<Obj>>()
    val mediaTasks = HashMap<String, MutableList<Obj>>()
    val digests = HashMap<String, Obj>()
    val emailStats = HashMap<String, Obj>()
    val sheets = HashMap<String, MutableMap<String, String>>() // stand-in report sheets: doc -> "row,col" -> text
    val prefs = HashMap<String, Any?>() // settings, AI profile/persona/keys, doc tokens
    val emailConfig = obj()
    val reportConfig = obj()
    val customSections = mutableListOf<Obj>()
    val nicknames = LinkedHashMap<String, String>()
    val sectionDisplay = LinkedHashMap<String, Obj>().apply {
        BUILT_IN.forEachIndexed { i, s -> put(s, obj("show" to true, "style" to "summary", "order" to i)) }
    }
    var lastSync = ""
    var credit = 10.0 // notional balance of the stand-in LLM under the server key

    fun day(date: String) = days.getOrPut(date) { Day() }
    fun json() = obj("id" to id.toString(), "username" to username, "nickname" to nickname,
        "display_name" to nickname.ifBlank { username }, "is_admin" to isAdmin)

    fun newItem(src: Map<String, Any?>, source: String): Obj {
        val text = src.str("text")?.ifBlank { null } ?: src.str("summary") ?: ""
        val item = obj("text" to text, "summary" to (src.str("summary")?.ifBlank { null } ?: text))
        for (k in EDITABLE.drop(2)) item[k] = src[k] ?: if (k == "details" || k == "flag") null else ""
        return item.apply {
            putAll(listOf("source" to (src.str("source")?.ifBlank { null } ?: source), "rev" to maxOf(src.int("rev") ?: 1, 1), "updated_at" to now(), "uploaded_by" to username,
                "uuid" to (src.str("uuid")?.ifBlank { null } ?: UUID.randomUUID().toString())))
        }
    }

    fun addItem(date: String, section: String, src: Map<String, Any?>, source: String = "manual"): Obj =
        day(date).add(section, newItem(src, source))

    /** Applies the editable fields present in [src]; bumps rev. */
    fun editItem(item: Obj, src: Map<String, Any?>) {
        val oldSummary = item["summary"]
        for (k in EDITABLE) if (src.containsKey(k) && src[k] != null) item[k] = src[k]
        if (!src.containsKey("text") && src.containsKey("summary") && item["text"] == oldSummary) item["text"] = src["summary"]
        item["rev"] = ((item["rev"] as? Number)?.toInt() ?: 0) + 1
        item["updated_at"] = now()
    }

    fun dayJson(date: String): Obj {
        val d = days[date]
        val custom = d?.sections?.filterKeys { it !in BUILT_IN } ?: emptyMap()
        return obj("company" to (d?.list("company") ?: emptyList<Obj>()), "personal" to (d?.list("personal") ?: emptyList<Obj>()),
            "chat" to (d?.list("chat") ?: emptyList<Obj>()), "location" to (d?.location ?: ""),
            "location_history" to (d?.locationHistory ?: emptyList<String>()), "email" to emailStats[date], "mtime" to (d?.mtime ?: 0.0),
            "custom_data" to custom, "custom_section_info" to customSections, "section_display" to sectionDisplay,
            "calendar_sources" to emptyMap<String, Any>(), "calendar_sources_enabled" to false)
    }

    /** Every stored item with its date and section, newest day first. */
    fun allItems(): List<Triple<String, String, Obj>> = days.descendingMap().flatMap { (date, d) ->
        d.sections.flatMap { (sec, l) -> l.map { Triple(date, sec, it) } }
    }
}

class Media(val owner: Int, val date: String, val type: String, val bytes: ByteArray)

class Store {
    val users = LinkedHashMap<String, User>()
    val tokens = HashMap<String, User>()
    val media = LinkedHashMap<String, Media>() // path "/media/..." -> file
    val files = HashMap<String, Pair<String, ByteArray>>() // path "/files/..." -> (type, bytes)
    val releases = mutableListOf<Obj>()
    val qrTickets = HashMap<String, Obj>()
    val resetCodes = HashMap<String, String>() // username -> password reset code
    val keyCredit = HashMap<String, Double>() // stand-in LLM host: balance per API key
    private var seq = 0
    fun nextId() = ++seq

    fun register(username: String, password: String, nickname: String): User {
        if (users.containsKey(username)) throw HttpError(409, "用户名已存在", obj("ok" to false, "error" to "用户名已存在"))
        return User(nextId(), username, password, nickname, users.isEmpty()).also { users[username] = it }
    }

    fun newToken(u: User): String = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "")
        .also { tokens[it] = u }

    /** Accepts "Bearer <t>" or a bare token; blank or unknown is refused with 401. */
    fun auth(header: String?): User {
        val t = header?.trim()?.replace(Regex("^(?i)(bearer\\s*)+"), "")?.trim()
        if (t.isNullOrEmpty()) throw HttpError(401, "未登录：缺少令牌")
        return tokens[t] ?: throw HttpError(401, "令牌无效或已过期，请重新登录")
    }

    fun saveMedia(u: User, date: String, filename: String?, type: String?, bytes: ByteArray): String {
        val ext = filename?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.length in 1..5 } ?: "bin"
        val path = "/media/u${u.id}/$date/${UUID.randomUUID().toString().take(12)}.$ext"
        media[path] = Media(u.id, date, type?.takeIf { '/' in it && '*' !in it } ?: mimeOf(ext), bytes)
        return path
    }

    fun usedBytes(u: User) = media.values.filter { it.owner == u.id }.sumOf { it.bytes.size.toLong() }
}

private val MIME = mapOf("png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif", "webp" to "image/webp",
    "wav" to "audio/wav", "m4a" to "audio/mp4", "aac" to "audio/aac", "mp3" to "audio/mpeg", "apk" to "application/vnd.android.package-archive")
fun mimeOf(ext: String) = MIME[ext] ?: "application/octet-stream"
