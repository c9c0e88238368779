// Stand-in for the app's backend: daily-report documents, tokens, config, and preview/fill into an in-memory stand-in sheet
// (the Kingsoft/Tencent online sheets can't be had: cells are kept per document here and filled from the user's items).
package com.nordavik.stub

import java.time.LocalDate
import java.time.YearMonth

private val DOC_TYPES = listOf("kingsoft", "tencent")

private fun docsJson(u: User) = obj("ok" to true, "docs" to u.reportDocs,
    "kdocs_token_masked" to mask(u.prefs["kdocs_token"] as String?), "has_kdocs_token" to !(u.prefs["kdocs_token"] as String?).isNullOrEmpty(),
    "tdocs_token_masked" to mask(u.prefs["tdocs_token"] as String?), "has_tdocs_token" to !(u.prefs["tdocs_token"] as String?).isNullOrEmpty())

private fun configJson(u: User): Obj {
    val c = u.reportConfig
    val url = c.str("daily_report_url") ?: ""
    return obj("ok" to true, "daily_report_url" to url, "daily_report_token_masked" to mask(c.str("daily_report_token")),
        "has_token" to !c.str("daily_report_token").isNullOrEmpty(),
        "title" to (u.reportDocs.firstOrNull { it["url"] == url }?.str("name") ?: url.substringAfterLast('/')),
        "daily_report_rule" to c["daily_report_rule"], "daily_report_rule_text" to c["daily_report_rule_text"],
        "auto_fill_enabled" to (c.bool("auto_fill_enabled") ?: false), "auto_fill_time" to (c.str("auto_fill_time") ?: "18:00"),
        "auto_fill_sections" to (c.strs("auto_fill_sections") ?: listOf("company")), "auto_fill_schedule" to (c.str("auto_fill_schedule") ?: "workdays"))
}

private fun doc(u: User, id: String) = u.reportDocs.firstOrNull { it["doc_id"] == id }
    ?: throw HttpError(404, "文档不存在", obj("ok" to false, "error" to "文档不存在：$id"))

private class Target(val key: String, val title: String, val rule: Map<String, Any?>)

@Suppress("UNCHECKED_CAST")
private fun target(u: User, body: Map<String, Any?>): Target {
    val doc = body.str("doc_id")?.takeIf { it.isNotBlank() }?.let { doc(u, it) }
        ?: u.reportDocs.firstOrNull { it["active"] == true }.takeIf { body.str("url").isNullOrBlank() }
    val url = body.str("url")?.takeIf { it.isNotBlank() } ?: doc?.str("url")?.takeIf { it.isNotBlank() } ?: u.reportConfig.str("daily_report_url")
    if (doc == null && url.isNullOrBlank()) throw HttpError(400, "未配置日报文档", obj("ok" to false, "error" to "未配置日报文档：先添加文档或填写链接"))
    val rule = listOf(body["daily_report_rule"], doc?.get("rule"), u.reportConfig["daily_report_rule"])
        .firstOrNull { it is Map<*, *> && it.isNotEmpty() } as Map<String, Any?>?
    return Target(doc?.str("doc_id") ?: url!!, doc?.str("name") ?: url!!.substringAfterLast('/'), rule ?: emptyMap())
}

private fun column(n: Int): String = if (n <= 0) "" else column((n - 1) / 26) + ('A' + (n - 1) % 26)

/** One preview row per date that has items in the chosen sections; cells follow the rule (or defaults). */
private fun entries(u: User, body: Map<String, Any?>, t: Target): List<Obj> {
    val ym = YearMonth.of(body.int("year") ?: throw HttpError(400, "缺少 year"), body.int("month") ?: throw HttpError(400, "缺少 month"))
    val sections = body.strs("sections")?.ifEmpty { null } ?: u.reportConfig.strs("auto_fill_sections") ?: listOf("company")
    val dates = body.strs("dates")?.map { date(it) } ?: (1..ym.lengthOfMonth()).map { ym.atDay(it).toString() }
    val byCol = t.rule.str("date_direction")?.lowercase() in listOf("col", "column", "horizontal", "right")
    return dates.mapNotNull { d ->
        val items = sections.flatMap { s -> u.days[d]?.sections?.get(s).orEmpty() }.ifEmpty { return@mapNotNull null }
        val n = LocalDate.parse(d).dayOfMonth - 1
        val row = if (byCol) t.rule.int("name_row") ?: 2 else (t.rule.int("date_start_row") ?: 2) + n * (t.rule.int("row_offset") ?: 1)
        val col = if (byCol) (t.rule.int("date_start_col") ?: 2) + n * (t.rule.int("col_offset") ?: 1) else t.rule.int("name_col") ?: 2
        obj("date" to d, "row" to row, "col" to col,
            "text" to items.mapIndexed { i, it -> "${i + 1}. ${it.str("summary")}" }.joinToString("\n"),
            "full_text" to items.mapIndexed { i, it -> "${i + 1}. ${it.str("summary")}" + (it.str("detail")?.takeIf { s -> s.isNotBlank() }?.let { s -> "：$s" } ?: "") }.joinToString("\n"))
    }
}

fun Router.reportRoutes() {
    get("/api/daily-report/docs") { r -> docsJson(r.user) }
    post("/api/daily-report/docs") { r ->
        val type = r.body.str("type")?.takeIf { it.isNotBlank() } ?: "kingsoft"
        if (type !in DOC_TYPES) throw HttpError(400, "type 只能是 kingsoft/tencent", obj("ok" to false, "error" to "type 只能是 kingsoft/tencent"))
        r.user.reportDocs += obj("doc_id" to "d" + r.store.nextId(), "name" to need(r.body.str("name"), "name"), "type" to type,
            "url" to (r.body.str("url") ?: ""), "rule" to r.body["rule"], "rule_text" to r.body.str("rule_text"), "active" to r.user.reportDocs.none { it["active"] == true })
        docsJson(r.user)
    }
    put("/api/daily-report/docs/{docId}") { r ->
        val d = doc(r.user, r.p(0))
        for (k in listOf("name", "type", "url", "rule", "rule_text")) r.body[k]?.let { d[k] = it }
        obj("ok" to true)
    }
    post("/api/daily-report/docs/{docId}/active") { r ->
        val d = doc(r.user, r.p(0))
        r.user.reportDocs.forEach { it["active"] = it === d }
        obj("ok" to true)
    }
    delete("/api/daily-report/docs/{docId}") { r ->
        val d = doc(r.user, r.p(0))
        r.user.reportDocs.remove(d)
        if (d["active"] == true) r.user.reportDocs.firstOrNull()?.set("active", true)
        obj("ok" to true)
    }
    put("/api/daily-report/token") { r ->
        val type = r.body.str("type")?.takeIf { it.isNotBlank() } ?: "kingsoft"
        if (type !in DOC_TYPES) throw HttpError(400, "type 只能是 kingsoft/tencent", obj("ok" to false, "error" to "type 只能是 kingsoft/tencent"))
        val key = if (type == "tencent") "tdocs_token" else "kdocs_token"
        val token = r.body.str("token")?.trim().orEmpty()
        if (token.isEmpty()) r.user.prefs.remove(key) else r.user.prefs[key] = token
        obj("ok" to true)
    }

    get("/api/auth/me/daily-report") { r -> configJson(r.user) }
    put("/api/auth/me/daily-report") { r ->
        val c = r.user.reportConfig
        for ((k, v) in r.body) if (v != null) c[k] = v
        c.str("daily_report_url")?.let { r.user.prefs["daily_report_url"] = it }
        configJson(r.user)
    }

    post("/api/daily-report/preview") { r ->
        val t = target(r.user, r.body)
        val rows = entries(r.user, r.body, t)
        obj("ok" to true, "sheet" to "${t.title}（替身表格）", "name" to (r.body.str("name") ?: ""), "col" to rows.firstOrNull()?.get("col"),
            "preview_days" to rows.size, "preview" to rows, "rule_based" to t.rule.isNotEmpty(), "ai_located" to t.rule.isEmpty(),
            "ai_filled_days" to emptyList<String>())
    }
    post("/api/daily-report/fill") { r ->
        val u = r.user
        val t = target(u, r.body)
        val sheet = u.sheets.getOrPut(t.key) { LinkedHashMap() }
        val filled = mutableListOf<String>()
        val skipped = mutableListOf<String>()
        for (e in entries(u, r.body, t)) {
            val cell = "${e["row"]},${e["col"]}"
            if (!sheet[cell].isNullOrBlank() && r.body.bool("overwrite") != true) skipped += e["date"] as String
            else {
                sheet[cell] = e["text"] as String
                filled += e["date"] as String
            }
        }
        u.fillHistory.add(0, obj("time" to now(), "status" to "ok", "cells_written" to filled.size,
            "msg" to "${t.title}：写入 ${filled.size} 格，跳过 ${skipped.size} 格"))
        obj("ok" to true, "sheet" to "${t.title}（替身表格）", "name_col" to (t.rule.int("name_col") ?: 2), "filled" to filled.size,
            "filled_days" to filled, "skipped" to skipped, "cells_written" to filled.size, "rule_based" to t.rule.isNotEmpty(), "ai_located" to t.rule.isEmpty())
    }
    get("/api/daily-report/sheet") { r -> // the stand-in sheet's cells, "row,col" -> text
        val t = target(r.user, r.query)
        obj("ok" to true, "sheet" to t.title, "cells" to (r.user.sheets[t.key] ?: emptyMap<String, String>()))
    }
    post("/api/daily-report/rule-text") { r ->
        val t = target(r.user, r.body)
        val byCol = t.rule.str("date_direction")?.lowercase() in listOf("col", "column", "horizontal", "right")
        val (row, col) = if (byCol) (t.rule.int("name_row") ?: 2) to (t.rule.int("date_start_col") ?: 2)
        else (t.rule.int("date_start_row") ?: 2) to (t.rule.int("name_col") ?: 2)
        val name = r.body.str("name") ?: ""
        val text = if (byCol) "日期按列向右排列：${t.rule.str("sheet_keyword") ?: "首个工作表"}中「$name」在第 $row 行，${column(col)} 列起每列一天"
        else "日期按行向下排列：${t.rule.str("sheet_keyword") ?: "首个工作表"}中「$name」在 ${column(col)} 列，第 $row 行起每行一天"
        obj("ok" to true, "rule_text" to text, "sheet" to "${t.title}（替身表格）", "direction" to if (byCol) "col" else "row", "content_start" to "${column(col)}$row")
    }
    get("/api/daily-report/auto-fill/history") { r ->
        obj("ok" to true, "history" to r.user.fillHistory.take(r.q("limit")?.toIntOrNull() ?: 30))
    }
    get("/api/daily-report/status") { r -> obj("ok" to true, "ready" to true, "docs" to r.user.reportDocs.size) }
}
