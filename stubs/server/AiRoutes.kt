// Stand-in for the app's backend: AI record/chat/digest (answered by StandIn), AI profile, persona, memory, keys, templates.
package com.nordavik.stub

private const val CHAT_RETENTION_MS = 30L * 24 * 3600 * 1000
private val CATEGORIES = listOf("parse", "digest", "suggest", "chat")

private val REMEMBER = Regex("^(记住|remember)[:：\\s]*")
private val RECORD = Regex("^(记录|记一下|添加|add)[:：\\s]*")

private fun charge(u: User) { if (u.prefs["use_server_key"] != false) u.credit -= 0.01 }
private fun keyPolicy(u: User) = obj("status" to "ok", "use_server_key" to (u.prefs["use_server_key"] != false),
    "has_api_key" to !(u.prefs["api_key"] as String?).isNullOrEmpty(), "api_key_masked" to mask(u.prefs["api_key"] as String?))
private fun templateMeta(t: Obj) = t.filterKeys { it != "rules" } + ("rules_preview" to (t.str("rules") ?: "").take(80))

/** Writes parsed items to a day (section forced when given); returns them grouped as added_company / added_personal. */
fun storeParsed(u: User, date: String, items: List<Map<String, Any?>>, section: String?, startTime: String?, source: String): Obj {
    val added = mutableListOf<Pair<String, Obj>>()
    items.forEachIndexed { i, p ->
        val sec = section?.takeIf { it.isNotBlank() }?.removePrefix("custom:") ?: p.str("type")?.takeIf { it.isNotBlank() } ?: "company"
        val src = if (i == 0 && !startTime.isNullOrBlank() && p.str("start_time").isNullOrBlank()) p + ("start_time" to startTime) else p
        added += sec to u.addItem(date, sec, src, source)
    }
    val d = u.day(date)
    return obj("status" to if (added.isEmpty()) "empty" else "ok", "date" to date,
        "added_company" to added.filter { it.first == "company" }.map { it.second }, "added_personal" to added.filter { it.first != "company" }.map { it.second },
        "total_company" to d.list("company").size, "total_personal" to d.list("personal").size)
}

fun Router.aiRoutes() {
    post("/api/day/{date}/ai-record") { r ->
        val text = need(r.body.str("text"), "text")
        val date = r.body.str("date")?.takeIf { it.isNotBlank() }?.let { date(it) } ?: date(r.p(0))
        charge(r.user)
        storeParsed(r.user, date, StandIn.parseItems(text), r.body.str("section"), r.body.str("start_time"), "ai")
    }

    post("/api/ai/chat") { r ->
        val u = r.user
        val message = need(r.body.str("message"), "message").trim()
        val date = r.body.str("date")?.takeIf { it.isNotBlank() }?.let { date(it) } ?: today()
        charge(u)
        val (reply, action, executed) = when {
            REMEMBER.containsMatchIn(message) -> {
                val fact = message.replace(REMEMBER, "")
                u.memory += obj("text" to fact, "ts" to System.currentTimeMillis())
                Triple("（替身 AI）好的，已记住：$fact", "memory", true)
            }
            RECORD.containsMatchIn(message) -> {
                val res = storeParsed(u, date, StandIn.parseItems(message.replace(RECORD, "")), null, null, "ai")
                val n = (res["added_company"] as List<*>).size + (res["added_personal"] as List<*>).size
                Triple("（替身 AI）已在 $date 记录 $n 条。", "record", n > 0)
            }
            else -> Triple(StandIn.chatReply(u, message, date), "query", false)
        }
        obj("ok" to true, "reply" to reply, "action_type" to action, "executed" to executed, "date" to date, "memory_count" to u.memory.size)
    }

    fun chatSync(u: User, added: Int) = obj("ok" to true, "count" to u.chat.size, "added" to added,
        "cutoff_ts" to System.currentTimeMillis() - CHAT_RETENTION_MS, "messages" to u.chat)
    get("/api/ai/chat/sync") { r -> chatSync(r.user, 0) }
    post("/api/ai/chat/sync") { r ->
        val u = r.user
        val cutoff = System.currentTimeMillis() - CHAT_RETENTION_MS
        var added = 0
        for (m in r.body.objs("messages")) {
            val ts = (m["ts"] as? Number)?.toLong() ?: System.currentTimeMillis()
            val msg = obj("role" to (m.str("role") ?: "user"), "content" to (m.str("content") ?: ""), "ts" to ts)
            if (ts >= cutoff && u.chat.none { it["ts"] == ts && it["role"] == msg["role"] && it["content"] == msg["content"] }) {
                u.chat += msg
                added++
            }
        }
        u.chat.removeAll { (it["ts"] as Long) < cutoff }
        u.chat.sortBy { it["ts"] as Long }
        chatSync(u, added)
    }

    get("/api/settings/ai-context") { r ->
        val u = r.user
        obj("ai_persona" to (u.prefs["ai_persona"] ?: ""), "ai_user_profile" to (u.prefs["ai_user_profile"] ?: ""),
            "ai_memory" to u.memory, "use_server_key" to (u.prefs["use_server_key"] != false),
            "chat_rules" to (u.templates.firstOrNull { it["category"] == "chat" && it["is_active"] == true }?.str("rules") ?: ""),
            "intent_schema" to """{"action_type":"query|record|memory","date":"yyyy-MM-dd","items":[{"type":"company|personal","summary":"","start_time":"HH:mm"}]}""")
    }

    get("/api/day/{date}/digest") { r ->
        val u = r.user
        val date = date(r.p(0))
        val mtime = u.days[date]?.mtime ?: 0.0
        val cached = u.digests[date]
        val refresh = r.query["refresh"]?.lowercase() !in listOf(null, "0", "false", "no", "off")
        if (cached != null && !refresh && cached["mtime"] == mtime) return@get LinkedHashMap(cached).apply { put("cached", true); remove("mtime") }
        charge(u)
        val (summary, tomorrow) = StandIn.digest(u, date)
        val d = obj("ok" to true, "date" to date, "cached" to false, "summary" to summary, "tomorrow" to tomorrow, "generated_at" to now(), "mtime" to mtime)
        u.digests[date] = d
        LinkedHashMap(d).apply { remove("mtime") }
    }

    get("/api/settings/ai-profile") { r ->
        val p = r.user.prefs["ai_user_profile"] ?: ""
        obj("status" to "ok", "ai_user_profile" to p, "profile" to p)
    }
    put("/api/settings/ai-profile") { r ->
        val p = r.body.str("ai_user_profile") ?: r.body.str("profile") ?: throw HttpError(400, "缺少 ai_user_profile")
        r.user.prefs["ai_user_profile"] = p
        obj("status" to "ok", "ai_user_profile" to p, "profile" to p)
    }
    get("/api/settings/ai-persona") { r -> obj("status" to "ok", "ai_persona" to (r.user.prefs["ai_persona"] ?: "")) }
    put("/api/settings/ai-persona") { r ->
        r.user.prefs["ai_persona"] = r.body.str("ai_persona") ?: r.body.str("persona") ?: throw HttpError(400, "缺少 ai_persona")
        obj("status" to "ok", "ai_persona" to r.user.prefs["ai_persona"])
    }
    get("/api/settings/ai-memory") { r -> obj("status" to "ok", "ai_memory" to r.user.memory) }
    put("/api/settings/ai-memory") { r ->
        if (r.body["ai_memory"] !is List<*>) throw HttpError(400, "缺少 ai_memory")
        val items = r.body.objs("ai_memory").map { obj("text" to (it.str("text") ?: ""), "ts" to ((it["ts"] as? Number)?.toLong() ?: 0L)) }
        r.user.memory.clear()
        r.user.memory += items.filter { it.str("text")!!.isNotBlank() }
        obj("status" to "ok", "ai_memory" to r.user.memory)
    }

    get("/api/ai/balance") { r ->
        obj("balance" to "%.2f".format(r.user.credit), "currency" to "CNY", "provider" to "stand-in LLM (notional credit, no billing)")
    }
    get("/api/settings/ai-key") { r -> keyPolicy(r.user) }
    put("/api/settings/ai-key") { r ->
        r.user.prefs["use_server_key"] = r.body.bool("use_server_key") ?: throw HttpError(400, "缺少 use_server_key")
        keyPolicy(r.user)
    }
    fun myKey(u: User) = obj("ok" to true, "api_key_masked" to mask(u.prefs["api_key"] as String?),
        "has_api_key" to !(u.prefs["api_key"] as String?).isNullOrEmpty())
    get("/api/auth/me/api-key") { r -> myKey(r.user) }
    put("/api/auth/me/api-key") { r ->
        r.user.prefs["api_key"] = (r.body.str("api_key") ?: throw HttpError(400, "缺少 api_key")).trim()
        myKey(r.user)
    }

    get("/api/ai/templates") { r ->
        val list = r.user.templates.filter { r.q("category") == null || it["category"] == r.q("category") }.map(::templateMeta)
        obj("templates" to list, "count" to list.size)
    }
    fun activate(u: User, t: Obj) = u.templates.filter { it["category"] == t["category"] && it !== t }.forEach { it["is_active"] = false }
    fun checkCategory(c: String?) = c?.also { if (it !in CATEGORIES) throw HttpError(400, "未知分类：$it（可用 ${CATEGORIES.joinToString()}）") }
    post("/api/ai/templates") { r ->
        val t = obj("id" to "t" + r.store.nextId(), "name" to need(r.body.str("name"), "name"), "rules" to (r.body.str("rules") ?: ""),
            "category" to (checkCategory(r.body.str("category")?.ifBlank { null }) ?: "parse"),
            "is_active" to (r.body.bool("is_active") ?: false), "version" to 1, "updated_at" to now())
        if (t["is_active"] == true) activate(r.user, t)
        r.user.templates += t
        obj("ok" to true, "id" to t["id"])
    }
    fun template(r: Req) = r.user.templates.firstOrNull { it["id"] == r.p(0) }
        ?: throw HttpError(404, "模板不存在", obj("ok" to false, "error" to "模板不存在：${r.p(0)}"))
    put("/api/ai/templates/{id}") { r ->
        val t = template(r)
        r.body.str("name")?.let { t["name"] = it }
        r.body.str("rules")?.let { t["rules"] = it }
        checkCategory(r.body.str("category"))?.let { t["category"] = it }
        r.body.bool("is_active")?.let { t["is_active"] = it }
        if (t["is_active"] == true) activate(r.user, t)
        t["version"] = (t["version"] as Int) + 1
        t["updated_at"] = now()
        obj("ok" to true, "id" to t["id"])
    }
    delete("/api/ai/templates/{id}") { r ->
        val t = template(r)
        r.user.templates.remove(t)
        obj("ok" to true, "id" to t["id"])
    }
    get("/api/ai/templates/active") { r ->
        val t = r.user.templates.filter { it["is_active"] == true }.let { l -> l.firstOrNull { it["category"] == "parse" } ?: l.firstOrNull() }
            ?: throw HttpError(404, "没有启用的模板")
        LinkedHashMap(t)
    }
    get("/api/ai/templates/{id}") { r -> LinkedHashMap(template(r)) }
}
