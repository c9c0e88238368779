// Stand-in for the app's backend: todos (with toggle and overview), schedules and pomodoro sessions.
package com.nordavik.stub

private val SCHEDULE_FIELDS = listOf("date", "end_date", "section", "title", "start_time", "end_time", "location", "reminder_min", "notes", "sort_order")

private fun byId(list: List<Obj>, id: String, what: String): Obj =
    list.firstOrNull { it["id"].toString() == id } ?: throw HttpError(404, "$what 不存在：$id", obj("ok" to false, "error" to "$what 不存在"))

/** Copies the non-null fields of [body] (blank ones too unless [create]); unknown keys such as a status are kept. */
private fun merge(target: Obj, body: Map<String, Any?>, create: Boolean = false) {
    for ((k, v) in body) if (v != null && k != "id" && k != "created_at" && !(create && v == "")) target[k] = v
    if ("done" in target) target["done"] = if (target.bool("done") == true) 1 else 0
    target["updated_at"] = now()
}

private fun dueOf(t: Obj) = t.str("due_date")?.takeIf { it.isNotBlank() } ?: t.str("date") ?: ""

/** POST creates a record from [defaults] plus the body's non-blank fields; PUT merges; DELETE removes. All answer {ok, id, [key]}. */
private fun Router.crud(base: String, key: String, what: String, list: (User) -> MutableList<Obj>, defaults: (Req) -> Obj) {
    fun answer(rec: Obj) = obj("ok" to true, "id" to rec["id"], key to rec)
    post(base) { r ->
        if (r.body.str("title").isNullOrBlank()) throw HttpError(400, "标题不能为空", obj("ok" to false, "error" to "标题不能为空"))
        val rec = obj("id" to r.store.nextId(), "created_at" to now()).apply { putAll(defaults(r)) }
        merge(rec, r.body, create = true)
        answer(rec.also { list(r.user) += it })
    }
    put("$base/{id}") { r -> answer(byId(list(r.user), r.p(0), what).also { merge(it, r.body) }) }
    delete("$base/{id}") { r -> answer(byId(list(r.user), r.p(0), what).also { list(r.user).remove(it) }) }
}

fun Router.plannerRoutes() {
    get("/api/todo") { r ->
        val all = r.query.bool("all_dates") ?: false
        val withDone = r.query.bool("include_done") ?: true
        val todos = r.user.todos.filter { t ->
            (all || r.q("date") == null || t["date"] == r.q("date")) && (r.q("section") == null || t["section"] == r.q("section")) &&
                (withDone || t["done"] == 0)
        }.sortedWith(compareBy({ it["done"] as Int }, { (it["sort_order"] as? Number)?.toInt() ?: 0 }, { it["id"] as Int }))
        obj("ok" to true, "todos" to todos)
    }
    get("/api/todo/overview") { r ->
        val today = today()
        val open = r.user.todos.filter { it["done"] == 0 }
        val overdue = open.filter { dueOf(it).isNotBlank() && dueOf(it) < today }.sortedBy { dueOf(it) }
        val pending = open - overdue.toSet()
        obj("ok" to true, "today" to today, "pending_count" to pending.size, "overdue_count" to overdue.size, "overdue" to overdue, "pending" to pending)
    }
    crud("/api/todo", "todo", "待办", { it.todos }) { r ->
        obj("date" to today(), "section" to "", "done" to 0, "priority" to "medium", "due_date" to "", "remark" to "", "sort_order" to r.user.todos.size)
    }
    post("/api/todo/{id}/toggle") { r ->
        val t = byId(r.user.todos, r.p(0), "待办")
        merge(t, mapOf("done" to (t["done"] != 1)))
        obj("ok" to true, "id" to t["id"], "todo" to t)
    }

    get("/api/schedule") { r ->
        val events = r.user.schedules.filter { e ->
            val start = e.str("date") ?: ""
            (r.q("date") == null || r.q("date")!! in start..(e.str("end_date")?.ifBlank { null } ?: start)) &&
                (r.q("section") == null || e["section"] == r.q("section"))
        }.sortedWith(compareBy({ it.str("date") }, { it.str("start_time") }, { it["id"] as Int }))
        obj("ok" to true, "events" to events)
    }
    crud("/api/schedule", "event", "日程", { it.schedules }) { r ->
        val start = r.body.str("date")?.ifBlank { null }?.let { date(it) } ?: today()
        if (r.body.str("end_date")?.ifBlank { null }?.let { date(it) < start } == true) throw HttpError(400, "结束日期早于开始日期")
        SCHEDULE_FIELDS.associateWithTo(obj()) { if (it == "reminder_min" || it == "sort_order") 0 else "" }.apply { put("date", start) }
    }

    post("/api/pomodoro") { r ->
        val minutes = r.body.int("duration_min") ?: 0
        if (minutes <= 0) throw HttpError(400, "时长必须大于 0", obj("ok" to false, "error" to "时长必须大于 0"))
        val id = r.store.nextId()
        r.user.pomodoros += obj("id" to id, "todo_id" to (r.body.int("todo_id") ?: 0), "date" to (r.body.str("date")?.ifBlank { null } ?: today()),
            "duration_min" to minutes, "name" to (r.body.str("name") ?: ""), "created_at" to now())
        obj("ok" to true, "id" to id)
    }
    get("/api/pomodoro/stats") { r ->
        val daily = if (r.query.bool("daily") != true) emptyList() else r.user.pomodoros.groupBy { it["date"] as String }.toSortedMap()
            .map { (d, l) -> obj("date" to d, "total_min" to l.sumOf { it["duration_min"] as Int }, "count" to l.size) }
        obj("ok" to true, "sessions" to r.user.pomodoros.filter { it["date"] == (r.q("date") ?: today()) }, "daily" to daily)
    }
}
