// Stand-in for the app's backend: image upload and serving, the on-device speech model, voice/image record (via StandIn ASR/OCR),
// media preview/confirm/tasks, quota, cleanup.
package com.nordavik.stub

import java.util.UUID

private const val QUOTA_MB = 512

/** Parsed items as the app reads them: maps of strings only. */
private fun strings(items: List<Map<String, Any?>>) = items.map { m -> m.mapValues { it.value?.toString() ?: "" } }

private fun files(r: Req, name: String?) = r.parts.filter { it.filename != null && (name == null || it.name == name) && it.data.isNotEmpty() }

fun Router.mediaRoutes() {
    post("/api/upload-image") { r ->
        val f = files(r, "file").firstOrNull() ?: throw HttpError(400, "缺少图片文件 file", obj("status" to "error", "error" to "缺少图片文件 file"))
        if (f.type?.startsWith("image/") == false && mimeOf(f.filename!!.substringAfterLast('.').lowercase()).startsWith("image/").not())
            throw HttpError(400, "只能上传图片", obj("status" to "error", "error" to "只能上传图片"))
        val url = r.host + r.store.saveMedia(r.user, today(), f.filename, f.type, f.data)
        obj("status" to "ok", "url" to url, "full_url" to url)
    }

    get("/media/{*path}", auth = false) { r ->
        val m = r.store.media["/media/" + r.p(0)] ?: throw HttpError(404, "文件不存在")
        Raw(m.bytes, m.type)
    }

    // The speech model the app downloads for the WhisperContext stand-in: the ggml magic ("lmgg", 0x67676d6c little-endian)
    // and no weights, padded past the 100,000,000 bytes below which LocalSpeechRecognizer counts a download as cut off.
    get("/models/ggml-base.bin", auth = false) { Raw("lmgg".toByteArray() + ByteArray(100_000_000), "application/octet-stream") }

    post("/api/day/{date}/voice-record") { r ->
        val date = date(r.p(0))
        val f = files(r, "file").firstOrNull() ?: files(r, null).firstOrNull() ?: throw HttpError(400, "缺少音频文件 file")
        val path = r.store.saveMedia(r.user, date, f.filename, f.type?.takeIf { !it.startsWith("audio/wav") }, f.data)
        val text = StandIn.recognizeVoice(f.filename ?: "audio", f.data)
        val d = r.user.day(date)
        obj("status" to "ok", "date" to date, "recognized_text" to text, "media_path" to path,
            "parsed_items" to strings(StandIn.parseItems(text)), "added_company" to emptyList<Obj>(), "added_personal" to emptyList<Obj>(),
            "total_company" to d.list("company").size, "total_personal" to d.list("personal").size)
    }
    post("/api/day/{date}/image-record") { r ->
        val u = r.user
        val date = date(r.p(0))
        val images = files(r, "files").ifEmpty { files(r, null) }
        if (images.isEmpty()) throw HttpError(400, "缺少图片文件 files")
        val mode = r.parts.firstOrNull { it.name == "mode" }?.text?.trim()?.ifEmpty { null } ?: "auto"
        val done = images.map { f -> Triple(r.store.saveMedia(u, date, f.filename, f.type, f.data), f, StandIn.ocr(f.filename ?: "image", f.data)) }
        val groups = if (mode == "multi" || mode == "per_image_one") done.map { listOf(it) } else listOf(done)
        val tasks = groups.map { g ->
            // One merged record: the images' lines become one line, which the app's confirm parses as one item.
            val text = g.flatMap { it.third.lines() }.filter { it.isNotBlank() }.joinToString(if (mode == "one_merge") " " else "\n")
            val parsed = StandIn.parseItems(text).let { if (mode == "one_merge" || mode == "per_image_one") merge(it) else it }
            obj("id" to "m" + UUID.randomUUID().toString().take(10), "media_path" to g[0].first, "media_paths" to g.map { it.first },
                "images" to g.map { r.host + it.first }, "image_count" to g.size, "mode" to mode, "recognized_text" to text,
                "status" to "preview", "ts" to System.currentTimeMillis() / 1000, "parsed_items" to strings(parsed), "preview_status" to "ready")
        }
        u.mediaTasks.getOrPut(date) { mutableListOf() } += tasks
        val d = u.day(date)
        obj("status" to "ok", "date" to date, "mode" to mode, "recognized_text" to tasks.joinToString("\n") { it.str("recognized_text")!! },
            "media_path" to done[0].first, "media_paths" to done.map { it.first }, "task_ids" to tasks.map { it["id"] },
            "image_count" to done.size, "parsed_items" to tasks.flatMap { it["parsed_items"] as List<*> },
            "added_company" to emptyList<Obj>(), "added_personal" to emptyList<Obj>(),
            "total_company" to d.list("company").size, "total_personal" to d.list("personal").size)
    }

    post("/api/media-preview") { r ->
        val path = r.body.str("path") ?: ""
        val text = r.body.str("text")?.takeIf { it.isNotBlank() }
            ?: r.store.media[path]?.takeIf { it.owner == r.user.id && it.type.startsWith("image/") }?.let { StandIn.ocr(path, it.bytes) }
            ?: throw HttpError(400, "没有可解析的文本", obj("status" to "error", "error" to "没有可解析的文本"))
        obj("status" to "ok", "parsed_items" to strings(StandIn.parseItems(text)), "reparsed" to true)
    }

    post("/api/day/{date}/media-confirm") { r ->
        val u = r.user
        val date = date(r.p(0))
        val text = r.body.str("text") ?: ""
        var items: List<Map<String, Any?>> = r.body.objs("client_parsed_items").ifEmpty { StandIn.parseItems(text) }
        if (items.isEmpty()) throw HttpError(400, "确认内容为空", obj("status" to "error", "error" to "确认内容为空"))
        if (r.body.bool("single_item") == true) items = merge(items)
        val paths = (r.body.strs("media_paths").orEmpty() + listOfNotNull(r.body.str("media_path"))).filter { it.isNotBlank() }.distinct()
        if (paths.isNotEmpty()) { // media links go into the first item's detail (markdown)
            val voice = r.body.str("kind") == "voice"
            val links = paths.joinToString("\n") { if (voice) "[🎤 语音]($it)" else "![图片](${r.host}$it)" }
            items = listOf(items[0] + ("detail" to listOfNotNull(items[0].str("detail")?.ifBlank { null }, links).joinToString("\n\n"))) + items.drop(1)
        }
        val res = storeParsed(u, date, items, r.body.str("section"), r.body.str("start_time"), "ai")
        r.body.str("task_id")?.let { id -> u.mediaTasks.values.forEach { l -> l.removeAll { it["id"] == id } } }
        res.apply {
            put("recognized_text", text)
            put("media_path", paths.firstOrNull() ?: "")
            put("media_paths", paths)
            put("parsed_items", strings(items))
        }
    }

    get("/api/media-tasks") { r ->
        val date = r.q("date")
        val tasks = if (date != null) r.user.mediaTasks[date].orEmpty() else r.user.mediaTasks.values.flatten()
        obj("date" to (date ?: ""), "user" to r.user.username, "tasks" to tasks)
    }
    delete("/api/media-tasks/{taskId}") { r ->
        val lists = r.q("date")?.let { listOfNotNull(r.user.mediaTasks[it]) } ?: r.user.mediaTasks.values.toList()
        val removed = lists.any { l -> l.removeAll { it["id"] == r.p(0) } }
        if (!removed) throw HttpError(404, "任务不存在", obj("status" to "error", "removed" to false, "error" to "任务不存在：${r.p(0)}"))
        obj("status" to "ok", "removed" to true)
    }

    get("/api/user/quota") { r ->
        val used = r.store.usedBytes(r.user)
        obj("ok" to true, "username" to r.user.username, "used_bytes" to used, "quota_bytes" to QUOTA_MB * 1024L * 1024,
            "quota_mb" to QUOTA_MB, "used_mb" to Math.round(used / 10485.76) / 100.0)
    }
    post("/api/user/media/cleanup") { r ->
        val target = r.body.str("date")?.takeIf { it.isNotBlank() }?.let { date(it) }
            ?: r.body.str("month")?.takeIf { Regex("""\d{4}-\d{2}""").matches(it) }
            ?: throw HttpError(400, "需要 date(yyyy-MM-dd) 或 month(yyyy-MM)", obj("ok" to false, "error" to "需要 date 或 month"))
        val matched = r.store.media.filter { (_, m) -> m.owner == r.user.id && m.date.startsWith(target) }
        matched.keys.forEach { r.store.media.remove(it) }
        val freed = matched.values.sumOf { it.bytes.size.toLong() }
        obj("ok" to true, "user" to r.user.username, "target" to target, "matched" to matched.size, "deleted" to matched.size,
            "freed_bytes" to freed, "freed_kb" to freed / 1024, "used_bytes" to r.store.usedBytes(r.user))
    }
}

/** Folds several parsed items into one (single-record mode). */
private fun merge(items: List<Map<String, Any?>>): List<Map<String, Any?>> {
    if (items.size <= 1) return items
    val first = items[0]
    val detail = (listOf(first.str("detail") ?: "") + items.drop(1).map { it.str("detail")?.ifBlank { null } ?: it.str("summary") ?: "" })
        .filter { it.isNotBlank() }.joinToString("\n")
    return listOf(first + ("detail" to detail))
}
