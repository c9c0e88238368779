// Stand-in for the app's backend: days and work items, month, move, location, sync, search, stats, plugin inbox, holidays.
package com.nordavik.stub

import java.time.LocalDate
import kotlin.math.round

private fun sectionOf(s: String?) = s?.trim()?.takeIf { it.isNotEmpty() } ?: "company"

/** The ModifyItemResponse shape. */
private fun modified(u: User, date: String, deleted: Obj? = null) = obj("status" to "ok", "date" to date, "company" to u.day(date).list("company"),
    "personal" to u.day(date).list("personal"), "chat" to u.day(date).list("chat"), "deleted" to deleted)

/** Finds an item by uuid (in [section] first, then anywhere in the day) or, for a digits-only key, by index. */
private fun locate(d: Day, section: String, key: String): Pair<String, Obj> {
    if (key.isNotEmpty() && key.all { it.isDigit() }) d.sections[section]?.getOrNull(key.toInt())?.let { return section to it }
    d.sections[section]?.firstOrNull { it["uuid"] == key }?.let { return section to it }
    return d.find(key) ?: throw HttpError(404, "条目不存在：$section/$key")
}

/** Item fields of an AddItemRequest {type, item{…}}; a flat body is accepted too. */
@Suppress("UNCHECKED_CAST")
private fun itemFields(body: Map<String, Any?>) = (body["item"] as? Map<String, Any?>) ?: body

fun Router.dayRoutes() {
    get("/api/day/{date}") { r -> r.user.dayJson(date(r.p(0))) }

    get("/api/month/{year}/{month}") { r ->
        val y = r.p(0).toIntOrNull() ?: throw HttpError(400, "年份无效")
        val m = r.p(1).toIntOrNull()?.takeIf { it in 1..12 } ?: throw HttpError(400, "月份无效")
        val prefix = "%04d-%02d-".format(y, m)
        r.user.days.filter { (k, d) -> k.startsWith(prefix) && (d.count() > 0 || d.location.isNotBlank()) }
            .keys.associateWith { r.user.dayJson(it) }
    }

    post("/api/day/{date}/item") { r ->
        val date = date(r.p(0))
        val fields = itemFields(r.body)
        if ((fields.str("text") ?: fields.str("summary")).isNullOrBlank()) throw HttpError(400, "内容为空")
        r.user.addItem(date, sectionOf(r.body.str("type")), fields)
        modified(r.user, date)
    }
    put("/api/day/{date}/item/{type}/{key}") { r ->
        val d = r.user.day(date(r.p(0)))
        val (_, item) = locate(d, r.p(1), r.p(2))
        r.user.editItem(item, itemFields(r.body))
        d.changed(item)
        modified(r.user, date(r.p(0)))
    }
    delete("/api/day/{date}/item/{type}/{key}") { r ->
        val d = r.user.day(date(r.p(0)))
        val (sec, item) = locate(d, r.p(1), r.p(2))
        d.list(sec).remove(item)
        d.removed(item)
        modified(r.user, date(r.p(0)), item)
    }
    post("/api/day/{date}/move") { r ->
        val date = date(r.p(0))
        val src = sectionOf(r.body.str("source_section"))
        val target = sectionOf(r.body.str("target_section"))
        val key = r.body.str("uuid")?.takeIf { it.isNotBlank() } ?: r.body.int("index")?.toString() ?: ""
        val from = r.user.day(date)
        val (sec, item) = locate(from, src, key)
        val toDate = r.body.str("target_date")?.takeIf { it.isNotBlank() }?.let { date(it) } ?: date
        from.list(sec).remove(item)
        if (toDate != date) from.removed(item)
        r.user.editItem(item, emptyMap())
        r.user.day(toDate).add(target, item)
        modified(r.user, date).apply { put("target_date", toDate) }
    }
    put("/api/day/{date}/location") { r ->
        val d = r.user.day(date(r.p(0)))
        val loc = (r.body.str("location") ?: throw HttpError(400, "缺少 location")).trim()
        d.location = loc
        d.locationHistory.remove(loc)
        if (loc.isNotEmpty()) d.locationHistory.add(0, loc)
        d.touch()
        obj("status" to "ok", "ok" to true, "location" to loc, "location_history" to d.locationHistory)
    }
    post("/api/day/{date}/sync") { r ->
        val (u, date) = r.user to date(r.p(0))
        val d = u.day(date)
        val base = r.body.int("base_rev") ?: 0
        val conflicts = mutableListOf<Obj>()
        // A client rev below the server's means the client changed an old copy: reported, not applied (rev 0 = unknown).
        fun stale(sec: String, item: Obj, rev: Int) = ((item["rev"] as? Number)?.toInt() ?: 0).let { sr ->
            (rev in 1 until sr).also { if (it) conflicts += obj("uuid" to item["uuid"], "type" to sec, "client_rev" to rev, "server_rev" to sr, "server" to item) }
        }
        for (up in r.body.objs("upserts")) {
            val uuid = up.str("uuid")?.ifBlank { null } ?: continue
            val type = sectionOf(up.str("type"))
            val found = d.find(uuid)
            if (found == null && (d.tombs[uuid] ?: 0) > base) {
                conflicts += obj("uuid" to uuid, "type" to type, "client_rev" to up.int("rev"), "reason" to "deleted_on_server")
            } else if (found == null) {
                u.addItem(date, type, up)
            } else if (!stale(found.first, found.second, up.int("rev") ?: 0)) {
                val (sec, item) = found
                if (sec != type && d.list(sec).remove(item)) d.list(type).add(item)
                u.editItem(item, up.filterKeys { it != "uuid" })
                d.changed(item)
            }
        }
        for (del in r.body.objs("deletes")) {
            val (sec, item) = d.find(del.str("uuid") ?: continue) ?: continue
            if (!stale(sec, item, del.int("rev") ?: 0) && d.list(sec).remove(item)) d.removed(item)
        }
        u.lastSync = now()
        val changes = d.sections.flatMap { (sec, l) -> l.filter { (d.changed[it["uuid"]] ?: 0) > base }.map { it + ("type" to sec) } }
        obj("status" to "ok", "base_rev" to d.rev, "mtime" to d.mtime, "server_changes" to changes,
            "server_deletes" to d.tombs.filterValues { it > base }.keys.toList(), "conflicts" to conflicts)
    }

    get("/api/sync/status") { r ->
        val minutes = (r.user.prefs["sync_interval"] as? String)?.toIntOrNull() ?: 15
        val next = r.user.lastSync.takeIf { it.isNotEmpty() }?.let {
            java.time.LocalDateTime.parse(it.replace(' ', 'T')).plusMinutes(minutes.toLong()).toString().replace('T', ' ')
        } ?: ""
        obj("ok" to true, "last_sync_at" to r.user.lastSync, "next_sync_at" to next, "interval_minutes" to minutes, "caldav_last_sync_at" to "")
    }

    get("/api/search/{keyword}") { r ->
        val terms = r.p(0).lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val results = mutableListOf<Obj>()
        if (terms.isNotEmpty()) for ((date, d) in r.user.days.descendingMap()) for ((sec, l) in d.sections) {
            l.forEachIndexed { i, it ->
                val hay = listOf("text", "summary", "detail", "location").joinToString("\n") { k -> it.str(k) ?: "" }.lowercase()
                if (terms.all { t -> t in hay }) results += obj("date" to date, "section" to sec, "index" to i, "uuid" to it["uuid"],
                    "text" to (it.str("summary")?.ifBlank { null } ?: it.str("text")), "detail" to it.str("detail"))
            }
        }
        obj("code" to 0, "results" to results, "total" to results.size)
    }

    fun inRange(r: Req) = r.user.allItems().filter { (date, _, _) ->
        (r.q("start") == null || date >= r.q("start")!!) && (r.q("end") == null || date <= r.q("end")!!)
    }
    fun label(it: Obj) = it.str("summary")?.takeIf { s -> s.isNotBlank() } ?: it.str("text") ?: ""

    get("/api/stats/categories") { r ->
        val items = inRange(r).map { it.third }
        val groups = items.groupBy { StandIn.classify(label(it) + " " + (it.str("detail") ?: "")) }
        val cats = groups.map { (name, l) ->
            obj("name" to name, "ratio" to round(l.size * 1000.0 / items.size) / 1000, "count" to l.size, "items" to l.map(::label))
        }.sortedByDescending { it["count"] as Int }
        obj("code" to 0, "categories" to cats, "total" to items.size, "source" to "ai")
    }
    get("/api/stats/category-items") { r ->
        val cat = need(r.q("category"), "category")
        val items = inRange(r).map { it.third }.filter { StandIn.classify(label(it) + " " + (it.str("detail") ?: "")) == cat }.map(::label)
        obj("code" to 0, "category" to cat, "items" to items, "total" to items.size)
    }

    // Plugin inbox: items captured by the desktop plugin or by e-mail import wait here for review.
    fun pendingJson(u: User, date: String) =
        obj("status" to "ok", "date" to date, "items" to (u.pending[date] ?: emptyList<Obj>()), "count" to (u.pending[date]?.size ?: 0))

    get("/api/plugin/pending") { r -> pendingJson(r.user, r.q("date")?.let { date(it) } ?: today()) }
    post("/api/plugin/pending") { r -> // what the plugin calls: {date, items[…]} or {date, text}
        val date = r.body.str("date")?.let { date(it) } ?: today()
        val items = r.body.objs("items").ifEmpty { StandIn.parseItems(need(r.body.str("text"), "items 或 text")) }
        items.forEach { addPending(r.user, date, it, r.body.str("source") ?: "openclaw_plugin") }
        pendingJson(r.user, date)
    }
    get("/api/plugin/pending/all") { r ->
        obj("status" to "ok", "counts" to r.user.pending.filterValues { it.isNotEmpty() }.mapValues { it.value.size }.toSortedMap())
    }

    fun inboxResult(date: String, list: List<Obj>, added: Map<String, Int> = emptyMap()) = obj("status" to "ok", "date" to date,
        "confirmed" to added.values.sum(), "added_company" to (added["company"] ?: 0), "added_personal" to (added["personal"] ?: 0),
        "added_chat" to (added["chat"] ?: 0), "remaining" to list.size)
    post("/api/plugin/confirm") { r -> // listed items leave the inbox: selected ones (or selected=null) go into the day
        val date = date(r.body.str("date") ?: today())
        val list = r.user.pending[date] ?: mutableListOf()
        val added = HashMap<String, Int>()
        for (sel in r.body.objs("items")) {
            val p = list.firstOrNull { it["id"] == sel.str("id") }?.also { list.remove(it) } ?: continue
            if (sel.bool("selected") == false) continue
            val sec = sel.str("type")?.ifBlank { null } ?: sectionOf(p.str("type"))
            r.user.addItem(date, sec, p, "openclaw_plugin")
            added.merge(sec, 1, Int::plus)
        }
        inboxResult(date, list, added)
    }
    post("/api/plugin/discard") { r -> // {date, ids[]} or {date, id}; no ids discards the whole day
        val date = date(r.body.str("date") ?: today())
        val list = r.user.pending[date] ?: mutableListOf()
        val ids = r.body.strs("ids") ?: r.body.str("id")?.let { listOf(it) } ?: r.body.objs("items").mapNotNull { it.str("id") }.ifEmpty { null }
        if (ids == null) list.clear() else list.removeAll { it["id"] in ids }
        inboxResult(date, list)
    }
    post("/api/plugin/reprocess") { r ->
        val date = date(r.body.str("date"))
        val list = r.user.pending[date] ?: mutableListOf()
        for (p in list) { // re-run the (stand-in) parser on each item's original text
            val again = StandIn.parseItems(p.str("raw") ?: p.str("summary") ?: "").firstOrNull() ?: continue
            for (k in listOf("type", "summary", "start_time", "end_time", "location")) if (!again.str(k).isNullOrBlank()) p[k] = again[k]
        }
        obj("status" to "ok", "date" to date, "regenerated" to list.size, "queued" to 0, "async" to false,
            "message" to "已重新解析 ${list.size} 条待确认条目")
    }

    get("/api/holiday/{year}", auth = false) { r ->
        val y = r.p(0).toIntOrNull() ?: throw HttpError(400, "年份无效")
        obj("code" to 0, "year" to y, "holiday" to holidays(y))
    }
}

fun addPending(u: User, date: String, src: Map<String, Any?>, source: String) {
    u.pending.getOrPut(date) { mutableListOf() } += obj(
        "id" to "p" + java.util.UUID.randomUUID().toString().take(8), "type" to sectionOf(src.str("type")),
        "summary" to (src.str("summary") ?: src.str("text") ?: ""), "detail" to (src.str("detail") ?: ""),
        "location" to (src.str("location") ?: ""), "start_time" to (src.str("start_time") ?: ""),
        "end_time" to (src.str("end_time") ?: ""), "source" to (src.str("source") ?: source),
        "raw" to (src.str("raw") ?: src.str("text") ?: src.str("summary") ?: ""),
    )
}

// Holiday table (mainland China), one line per year: "name MM-dd~MM-dd +MM-dd(adjusted working day)".
private val HOLIDAY_TABLE = mapOf(
    2024 to "元旦 01-01; 春节 02-10~02-17 +02-04 +02-18; 清明节 04-04~04-06 +04-07; 劳动节 05-01~05-05 +04-28 +05-11; " +
        "端午节 06-08~06-10; 中秋节 09-15~09-17 +09-14; 国庆节 10-01~10-07 +09-29 +10-12",
    2025 to "元旦 01-01; 春节 01-28~02-04 +01-26 +02-08; 清明节 04-04~04-06; 劳动节 05-01~05-05 +04-27; " +
        "端午节 05-31~06-02; 国庆节 10-01~10-08 +09-28 +10-11",
    2026 to "元旦 01-01~01-03 +01-04; 春节 02-15~02-23 +02-14 +02-28; 清明节 04-04~04-06; 劳动节 05-01~05-05 +05-09; " +
        "端午节 06-19~06-21; 中秋节 09-25~09-27; 国庆节 10-01~10-07 +09-20 +10-10",
)

fun holidays(year: Int): Map<String, Obj> {
    val out = sortedMapOf<String, Obj>()
    for (entry in (HOLIDAY_TABLE[year] ?: return out).split(";")) {
        val tokens = entry.trim().split(" ")
        val name = tokens[0]
        val offDays = tokens.drop(1).filter { !it.startsWith("+") }.flatMap { t ->
            val a = LocalDate.parse("$year-${t.substringBefore('~')}")
            val b = LocalDate.parse("$year-${t.substringAfter('~')}")
            generateSequence(a) { it.plusDays(1) }.takeWhile { !it.isAfter(b) }.toList()
        }
        offDays.forEach { out[it.toString().substring(5)] = obj("date" to it.toString(), "name" to name, "holiday" to true) }
        for (t in tokens.drop(1).filter { it.startsWith("+") }) {
            val d = LocalDate.parse("$year-${t.drop(1)}")
            val after = d.isAfter(offDays.last())
            out[t.drop(1)] = obj("date" to d.toString(), "name" to name + if (after) "后补班" else "前补班",
                "holiday" to false, "after" to after, "target" to name)
        }
    }
    return out
}
