// Stand-in for the app's backend: STAND-INS, not the real services. The LLM (item parsing, chat, digest,
// categories), speech recognition and OCR of the real backend can't be had, so these compute a plain answer from
// the request by fixed rules. Voice "recognition" only describes the uploaded file; OCR uses tesseract when it is
// installed, else it only reports the image's size. The OpenAI-style LLM host (/chat/completions, /user/balance)
// is answered here with the same rules.
package com.nordavik.stub

import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

object StandIn {
    private val BULLET = Regex("""^\s*(?:[-*•·]|\d{1,2}[.、)])\s*""")
    private val TIME = Regex("""^(\d{1,2})[:：](\d{2})(?:\s*(?:-|~|–|—|到|至)\s*(\d{1,2})[:：](\d{2}))?\s*""")
    private val PLACE = Regex("""(?:@|在)([^\s，,。@]{2,12}?)(?=开会|出差|办公|培训|参加|$|[\s，,。])""")
    private val PERSONAL = listOf("个人", "私事", "家里", "回家", "健身", "跑步", "买", "看病", "医院", "孩子", "读书", "personal", "gym", "shopping")
    private val CATEGORIES = linkedMapOf(
        "会议沟通" to listOf("会", "讨论", "沟通", "评审", "电话", "对接", "meeting", "call", "sync"),
        "开发实现" to listOf("开发", "代码", "编码", "修复", "bug", "实现", "接口", "部署", "测试", "code", "fix", "deploy", "test"),
        "文档写作" to listOf("文档", "报告", "周报", "日报", "方案", "整理", "doc", "report", "write"),
        "学习成长" to listOf("学习", "培训", "阅读", "课程", "learn", "study", "read"),
        "生活事务" to listOf("健身", "跑步", "家", "买", "医院", "吃", "gym", "shop"),
    )
    private val STOP = listOf("今天", "昨天", "明天", "什么", "哪些", "多少", "一下", "帮我", "有没有", "几条", "怎么", "做了",
        "记录", "的", "了", "吗", "呢", "我", "是", "有", "what", "did", "the", "how", "many", "today", "do", "i")

    /** Each non-blank line becomes an item; a leading "09:30" or "09:30-10:30" gives its times. All values are strings. */
    fun parseItems(text: String, section: String? = null): List<Obj> = text.lines().mapNotNull { raw ->
        var line = raw.replace(BULLET, "").trim()
        if (line.isEmpty()) return@mapNotNull null
        val t = TIME.find(line)
        fun hm(h: String?, m: String?) = if (h == null || h.toInt() > 23) "" else "%02d:%s".format(h.toInt(), m)
        val start = t?.let { hm(it.groupValues[1], it.groupValues[2]) } ?: ""
        val end = t?.groupValues?.get(3)?.takeIf { it.isNotEmpty() }?.let { hm(it, t.groupValues[4]) } ?: ""
        if (t != null && start.isNotEmpty()) line = line.substring(t.range.last + 1).trim().ifEmpty { line }
        val type = section?.takeIf { it.isNotBlank() } ?: if (PERSONAL.any { it in line.lowercase() }) "personal" else "company"
        val summary = if (line.length > 40) line.take(40) + "…" else line
        obj("type" to type, "summary" to summary, "detail" to if (line.length > 40) line else "",
            "location" to (PLACE.find(line)?.groupValues?.get(1) ?: ""), "start_time" to start, "end_time" to end)
    }

    fun classify(text: String): String {
        val t = text.lowercase()
        return CATEGORIES.entries.firstOrNull { (_, words) -> words.any { it in t } }?.key ?: "其他"
    }

    /** Words of a question: stop words removed, short runs kept whole, long CJK runs cut into pairs. */
    fun terms(q: String): List<String> {
        var s = q.lowercase()
        STOP.sortedByDescending { it.length }.forEach { s = s.replace(Regex(if (it[0].isLetter() && it[0] < 'z') "\\b$it\\b" else Regex.escape(it)), " ") }
        return s.split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.flatMap { w ->
            if (w.length <= 4 || w.any { it < '\u2E80' }) listOf(w) else w.windowed(2)
        }.filter { it.length >= 2 || it[0] >= '\u2E80' }.distinct()
    }

    /** Chat: counts and lists the user's items matching the question's words (or the day it names). */
    fun chatReply(u: User, message: String, date: String): String {
        val day = when {
            "昨天" in message || "yesterday" in message -> java.time.LocalDate.parse(date).minusDays(1).toString()
            "明天" in message || "tomorrow" in message -> java.time.LocalDate.parse(date).plusDays(1).toString()
            "今天" in message || "today" in message -> date
            else -> null
        }
        val words = terms(message)
        val hits = u.allItems().filter { (d, _, it) ->
            val hay = listOf("text", "summary", "detail", "location").joinToString(" ") { k -> it.str(k) ?: "" }.lowercase()
            (day == null || d == day) && (words.isEmpty() && day != null || words.any { w -> w in hay })
        }
        val scope = (day?.let { "$it " } ?: "") + (if (words.isEmpty()) "" else "与「${words.joinToString("、")}」相关的")
        if (hits.isEmpty()) return "（替身 AI）没有找到${scope}记录。你一共有 ${u.allItems().size} 条记录。"
        return "（替身 AI）找到 ${hits.size} 条${scope}记录：\n" + hits.take(10).joinToString("\n") { (d, sec, it) ->
            "- $d [$sec] ${it.str("start_time")?.takeIf { s -> s.isNotBlank() }?.plus(" ") ?: ""}${it.str("summary")}"
        } + if (hits.size > 10) "\n…另有 ${hits.size - 10} 条" else ""
    }

    /** Digest of a day plus what is known about the next one. */
    fun digest(u: User, date: String): Pair<String, String> {
        val d = u.days[date]
        val items = d?.sections?.flatMap { (sec, l) -> l.map { sec to it } } ?: emptyList()
        val bySec = items.groupBy { it.first }.map { (s, l) -> "${u.nicknames[s]?.takeIf { it.isNotBlank() } ?: s} ${l.size} 条" }
        val summary = if (items.isEmpty()) "（替身摘要）$date 没有记录。"
        else "（替身摘要）$date 共 ${items.size} 条（${bySec.joinToString("，")}）。要点：" +
            items.take(5).joinToString("；") { it.second.str("summary") ?: "" } + "。"
        val next = java.time.LocalDate.parse(date).plusDays(1).toString()
        val planned = u.days[next]?.sections?.values?.flatten().orEmpty().map { it.str("summary") ?: "" } +
            u.schedules.filter { (it.str("date") ?: "") <= next && next <= (it.str("end_date")?.ifBlank { null } ?: it.str("date") ?: "") }
                .map { it.str("title") ?: "" }
        val open = u.todos.filter { it["done"] == 0 }
        val tomorrow = "明天（$next）已有 ${planned.size} 项安排" + (if (planned.isEmpty()) "" else "：" + planned.take(5).joinToString("；")) +
            "；未完成待办 ${open.size} 项" + (if (open.isEmpty()) "。" else "，建议先处理：" + open.take(3).joinToString("；") { it.str("title") ?: "" } + "。")
        return summary to tomorrow
    }

    fun recognizeVoice(name: String, bytes: ByteArray): String {
        val wav = bytes.size > 44 && String(bytes, 0, 4) == "RIFF" && String(bytes, 8, 4) == "WAVE"
        val rate = if (wav) (bytes[28].toInt() and 255) or ((bytes[29].toInt() and 255) shl 8) or ((bytes[30].toInt() and 255) shl 16) else 0
        val seconds = if (wav && rate > 0) (bytes.size - 44) / rate.toDouble() else bytes.size / 16000.0
        return "【语音识别替身】收到音频 $name（${bytes.size} 字节，约 %.1f 秒），未做真实识别".format(seconds)
    }

    private val tesseract: String? by lazy {
        System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, "tesseract") }.firstOrNull { it.canExecute() }?.path
    }

    /** OCR through tesseract when installed; otherwise a labelled description of the image. */
    fun ocr(name: String, bytes: ByteArray): String {
        tesseract?.let { exe ->
            val f = File.createTempFile("stub-ocr", "." + name.substringAfterLast('.', "png"))
            try {
                f.writeBytes(bytes)
                for (lang in listOf("chi_sim+eng", "eng")) {
                    val p = ProcessBuilder(exe, f.path, "stdout", "-l", lang).redirectErrorStream(false).start()
                    val out = p.inputStream.readBytes().toString(Charsets.UTF_8)
                    if (p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0) return out.lines().filter { it.isNotBlank() }.joinToString("\n")
                }
            } finally {
                f.delete()
            }
        }
        val img = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
        val size = if (img != null) "${img.width}×${img.height} 像素，" else ""
        return "【OCR 替身】图片 $name：$size${bytes.size} 字节，未识别文字"
    }

    /** OpenAI-style completion: a work-log parsing prompt gets a JSON array of items, anything else a short echo. */
    fun completion(body: Map<String, Any?>): String {
        val msgs = body.objs("messages")
        val user = msgs.lastOrNull { it["role"] == "user" }?.str("content") ?: ""
        val wantsJson = msgs.any { (it.str("content") ?: "").contains("JSON") }
        val input = if ("用户输入：" in user) user.substringAfter("用户输入：").substringBefore("\n\n请只输出").trim() else user
        return if (wantsJson) gson.toJson(parseItems(input))
        else "（替身模型）收到 ${input.length} 字：" + input.lines().firstOrNull().orEmpty().take(60)
    }
}

/** The OpenAI-style host that NextGenDataViewModel calls with the user's own key. */
fun Router.llmHostRoutes() {
    fun key(r: Req): String = r.ex.requestHeaders.getFirst("Authorization")?.replace(Regex("^(?i)bearer\\s*"), "")?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: throw HttpError(401, "no key", obj("error" to obj("message" to "Authentication Fails (no API key)", "type" to "authentication_error")))
    for (prefix in listOf("", "/v1")) {
        post("$prefix/chat/completions", auth = false) { r ->
            val k = key(r)
            if (r.body.objs("messages").isEmpty()) throw HttpError(400, "messages", obj("error" to obj("message" to "messages is required")))
            val content = StandIn.completion(r.body)
            // Each key starts at 10.0 and each call costs a flat 0.01, whatever its length; an
            // OpenAI-style service bills by tokens.
            r.store.keyCredit[k] = (r.store.keyCredit[k] ?: 10.0) - 0.01
            // The usage figures are character counts of the message contents and of the reply, not
            // tokenizer counts as in the OpenAI API, and "model" only echoes the request without
            // checking that such a model exists.
            val prompt = r.body.objs("messages").sumOf { (it.str("content") ?: "").length }
            obj("id" to "stub-" + r.store.nextId(), "object" to "chat.completion", "created" to System.currentTimeMillis() / 1000,
                "model" to (r.body.str("model") ?: "stand-in"),
                "choices" to listOf(obj("index" to 0, "message" to obj("role" to "assistant", "content" to content), "finish_reason" to "stop")),
                "usage" to obj("prompt_tokens" to prompt, "completion_tokens" to content.length, "total_tokens" to prompt + content.length))
        }
        get("$prefix/user/balance", auth = false) { r ->
            val credit = r.store.keyCredit[key(r)] ?: 10.0
            obj("is_available" to (credit > 0), "balance_infos" to listOf(obj("currency" to "CNY",
                "total_balance" to "%.2f".format(credit), "granted_balance" to "0.00", "topped_up_balance" to "%.2f".format(credit))))
        }
    }
}
