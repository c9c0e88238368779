// Stand-in for the app's backend: todos (with toggle and overview), schedules and pomodoro sessions.
package com.nordavik.stub

import java.time.LocalDate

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

fun Router.plannerRoutes() {
    get("/api/todo") { r ->
        val all = r.query["all_dates"]?.let { mapOf("v" to it).bool("v") } ?: false
        val withDone = r.query["include_done"]?.let { mapOf("v" to it).bool("v") } ?: true
        val date = r.q("date")
        val todos = r.user.todos.filter { t ->
            (all || date == null || t["date"] == date) && (r.q("section") == null || t["section"] == r.q("section")) &&
                (withDone || t["done"] == 0)
        }.sortedWith(compareBy({ it["done"] as Int }, { (it["sort_order"] as? Number)?.toInt() ?: 0 }, { it["id"] as Int }))
        obj("ok" to true, "todos" to todos)
    }

    post("/api/todo") { r ->
        val title = r.body.str("title")?.trim()
        if (title.isNullOrEmpty()) throw HttpError(400, "标题不能为空", obj("ok" to false, "error" to "标题不能为空"))
        val id = r.store.nextId()
        val t = obj("id" to id, "date" to (r.body.str("date")?.takeIf { it.isNotBlank() } ?: today()), "section" to "",
            "title" to title, "done" to 0, "priority" to "medium", "due_date" to "", "remark" to "", "sort_order" to r.user.todos.size,
            "created_at" to now())
        merge(t, r.body.filterKeys { it != "title" }, create = true)
        r.user.todos += t
        obj("ok" to true, "id" to id, "todo" to t)
    }

    get("/api/todo/overview") { r ->
        val today = today()
        val open = r.user.todos.filter { it["done"] == 0 }
        val overdue = open.filter { dueOf(it).isNotBlank() && dueOf(it) < today }.sortedBy { dueOf(it) }
        val pending = open - overdue.toSet()
        obj("ok" to true, "today" to today, "pending_count" to pending.size, "overdue_count" to overdue.size,
            "overdue" to overdue, "pending" to pending)
    }

    put("/api/todo/{id}") { r ->
        val t = byId(r.user.todos, r.p(0), "待办")
        merge(t, r.body)
        obj("ok" to true, "id" to t["id"], "todo" to t)
    }

    delete("/api/todo/{id}") { r ->
        val t = byId(r.user.todos, r.p(0), "待办")
        r.user.todos.remove(t)
        obj("ok" to true, "id" to t["id"], "todo" to t)
    }

    post("/api/todo/{id}/toggle") { r ->
        val t = byId(r.user.todos, r.p(0), "待办")
        t["done"] = if (t["done"] == 1) 0 else 1
        t["updated_at"] = now()
        obj("ok" to true, "id" to t["id"], "todo" to t)
    }

    get("/api/schedule") { r ->
        val date = r.q("date")
        val events = r.user.schedules.filter { e ->
            val start = e.str("date") ?: ""
            val end = e.str("end_date")?.takeIf { it.isNotBlank() } ?: start
            (date == null || date in start..end) && (r.q("section") == null || e["section"] == r.q("section"))
        }.sortedWith(compareBy({ it.str("date") }, { it.str("start_time") }, { it["id"] as Int }))
        obj("ok" to true, "events" to events)
    }

    post("/api/schedule") { r ->
        val title = r.body.str("title")?.trim()
        if (title.isNullOrEmpty()) throw HttpError(400, "标题不能为空", obj("ok" to false, "error" to "标题不能为空"))
        val start = r.body.str("date")?.takeIf { it.isNotBlank() }?.let { date(it) } ?: today()
        r.body.str("end_date")?.takeIf { it.isNotBlank() }?.let {
            if (LocalDate.parse(date(it)).isBefore(LocalDate.parse(start))) throw HttpError(400, "结束日期早于开始日期")
        }
        val id = r.store.nextId()
        val e = obj("id" to id, "created_at" to now())
        SCHEDULE_FIELDS.forEach { e[it] = if (it == "reminder_min" || it == "sort_order") 0 else "" }
        merge(e, r.body, create = true)
        e["date"] = start
        r.user.schedules += e
        obj("ok" to true, "id" to id, "event" to e)
    }

    put("/api/schedule/{id}") { r ->
        val e = byId(r.user.schedules, r.p(0), "日程")
        merge(e, r.body)
        obj("ok" to true, "id" to e["id"], "event" to e)
    }

    delete("/api/schedule/{id}") { r ->
        val e = byId(r.user.schedules, r.p(0), "日程")
        r.user.schedules.remove(e)
        obj("ok" to true, "id" to e["id"], "event" to e)
    }

    post("/api/pomodoro") { r ->
        val minutes = r.body.int("duration_min") ?: 0
        if (minutes <= 0) throw HttpError(400, "时长必须大于 0", obj("ok" to false, "error" to "时长必须大于 0"))
        val id = r.store.nextId()
        r.user.pomodoros += obj("id" to id, "todo_id" to (r.body.int("todo_id") ?: 0),
            "date" to (r.body.str("date")?.takeIf { it.isNotBlank() } ?: today()), "duration_min" to minutes,
            "name" to (r.body.str("name") ?: ""), "created_at" to now())
        obj("ok" to true, "id" to id)
    }

    get("/api/pomodoro/stats") { r ->
        val date = r.q("date") ?: today()
        val daily = if (r.query["daily"]?.let { mapOf("v" to it).bool("v") } == true) {
            r.user.pomodoros.groupBy { it["date"] as String }.toSortedMap().map { (d, l) ->
                obj("date" to d, "total_min" to l.sumOf { it["duration_min"] as Int }, "count" to l.size)
            }
        } else emptyList()
        obj("ok" to true, "sessions" to r.user.pomodoros.filter { it["date"] == date }, "daily" to daily)
    }
}
