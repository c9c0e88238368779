/*
 * Calls an LLM chat-completions host with a personal key from inside any AndroidViewModel, for
 * four jobs: a balance lookup, turning free text into typed work items, chatting, and pulling
 * lasting facts about the user out of a chat turn. Recognize, chat and memory extraction each
 * build a system-plus-user messages array and hand it to deepSeekContent, which POSTs it and
 * returns the first choice's content. Recognize and memory extraction then strip any code fence
 * with stripJsonFence and parse the rest as a JSON array. Every request runs synchronously through
 * execute() on a client built for that call, so the caller's thread blocks. Recognize also reads
 * the user profile from shared preferences into its prompt.
 */
package com.nordavik.app.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.nordavik.app.data.api.ApiClient
import java.io.IOException
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// 本地 DeepSeek（个人 Key）：NextGenDataViewModel 与 CalendarViewModel 共用。
// The host is ApiClient.baseUrl, the app's one setting for where its servers answer.

/**
 * 查询 DeepSeek 余额
 */
internal fun AndroidViewModel.localDeepSeekBalance(apiKey: String): String {
    // The path is appended directly to baseUrl, so baseUrl needs its trailing slash; the personal
    // key goes in as the bearer token.
    val req = Request.Builder()
        .url(ApiClient.baseUrl + "user/balance")
        .header("Authorization", "Bearer $apiKey")
        .get()
        .build()
    val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
    client.newCall(req).execute().use { resp ->
        val bodyStr = resp.body?.string() ?: ""
        // A non-2xx status throws with only the code; verifyAiKey catches this with runCatching
        // and reports the key as invalid.
        if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code}")
        // A success body that is not a JSON object makes JSONObject throw JSONException.
        val root = JSONObject(bodyStr)
        val arr = root.optJSONArray("balance_infos")
        // Only the first entry of balance_infos is shown, e.g. total 12.5 and granted 3 give
        // "¥12.50（赠3.00）".
        if (arr != null && arr.length() > 0) {
            val info = arr.getJSONObject(0)
            info.optString("currency", "CNY")
            val total = info.optDouble("total_balance", 0.0)
            val granted = info.optDouble("granted_balance", 0.0)
            val t = "%.2f".format(total)
            val g = "%.2f".format(granted)
            return "¥$t（赠$g）"
        }
        // A reply without a balance entry is returned as its raw body text.
        return if (bodyStr.isNotBlank()) bodyStr else "无余额信息"
    }
}


// ── 本地 DeepSeek 解析 ──
@Throws(IOException::class, JSONException::class)
internal fun AndroidViewModel.localDeepSeekRecognize(apiKey: String, rawText: String): List<AiParsedItem> {
    // 注入当前日期，让 AI 正确解析相对时间词（昨天/前天/下周/下个月等）
    val today = LocalDate.now()
    // Month and day are not zero-padded, and the date comes from the device's default time zone.
    val todayStr = "${today.year}年${today.monthValue}月${today.dayOfMonth}日"

    // 注入 AI 画像（背景资料）作为解析上下文，帮助 AI 更精准归类。画像为空时跳过。
    val profile = readAiProfileForPrompt()
    // With no profile the block is empty, leaving just a blank line in the prompt.
    val profileBlock = if (profile.isNotBlank())
        "用户画像（用于更准确归类）：\n$profile\n" else ""

    // The six field names requested here are the keys that the parsing loop below reads.
    val prompt = """你是工作日志助手。请将以下自然语言描述解析为结构化工作条目。
规则：
1. 识别每条工作项的类别：company（公司工作）或 personal（个人工作）
2. 提取每条工作项的一句话摘要，作为 summary（简短标题）
3. **detail 的排版规则**（detail 是详细内容，由 AI 根据内容类型智能组织，用 Markdown 排版，信息完整不丢、结构贴合内容、自然不生硬、绝不编造原文没有的信息、不用 Markdown 代码块包裹）：
   - **聊天记录/会议纪要类**（多消息对话、会议讨论等）：**detail 只提炼保留关键信息，不保留完整对话流水**。格式为「**总结**：…」（1-3句话概括核心结论/达成的决定/下一步待办，独占第一行）→ 空行 → 「**要点**：」下用「- 」列出提炼出的关键信息：涉及的时间/时间段、地点、人物（及各自表态/分工）、关键结论、重要数据、明确的待办事项。**注意**：漫无目的的闲聊、客套话、与工作无关的内容不要写进 detail；只保留有信息量的要点，不逐条复述对话。
   - **单一事件/会议类**（非聊天对话、明确的一件事）：可排成「# 标题」+「**时间**：…」「**地点**：…」+ 要点列表（- 开头），不要丢信息。
   - **多事项/流水类**：逐条用「- 」或「1. 」列出。
   - **学习/文档/报告类**：用「## 小节标题」分主题 + 要点列表。
5. 如果描述中明确提到了工作地点（如"在XX开会""去XX现场""到XX出差""XX会议室"等），提取出来放在 location 字段；没有则 location 为空字符串
6. 如果描述中提到了时间或时间段（如"上午10点""9:30""10点到11点半""下午开会""下午3点"等），用 24 小时制 HH:mm 提取开始时间放 start_time、结束时间放 end_time；只提到开始时间的只填 start_time，结束时间留空字符串；没有时间则两者都为空字符串
7. 返回 JSON 数组，每个元素包含 type、summary、detail、location、start_time、end_time

今天日期：$todayStr
${profileBlock}
用户输入：
$rawText

请只输出 JSON 数组，不要加任何其他文字，每个元素含 type、summary、detail、location、start_time、end_time 六个字段：
例如：
[{\"type\": \"company\", \"summary\": \"参加了周例会\", \"detail\": \"讨论了项目进度\", \"location\": \"公司会议室\", \"start_time\": \"09:30\", \"end_time\": \"10:30\"}]"""

    // 调 DeepSeek Chat Completions 接口：请求体为标准 messages 数组，返回 choices[0].message.content。
    val msgs = JSONArray()
    msgs.put(JSONObject().put("role", "system").put("content", "你是一个工作日志解析助手，只输出 JSON 数组。"))
    msgs.put(JSONObject().put("role", "user").put("content", prompt))
    // Recognition uses a low temperature of 0.3 and a 30 s read timeout instead of the default 60
    // s.
    val text = deepSeekContent(apiKey, msgs, 0.3, readTimeoutSec = 30)
    // 模型可能用 ```json ... ``` 包裹，剥离后解析
    // A reply of "```json\n[...]\n```" yields "[...]"; a reply without a fence is parsed
    // whole. Text that is not a JSON array makes JSONArray throw JSONException.
    val jsonText = stripJsonFence(text)
    val arr = JSONArray(jsonText)
    val out = mutableListOf<AiParsedItem>()
    for (i in 0 until arr.length()) {
        // An array element that is not an object makes getJSONObject throw, failing the whole
        // call.
        val o = arr.getJSONObject(i)
        // Anything other than exactly "company", including a missing type, becomes "personal".
        val type = if (o.optString("type", "personal") == "company") "company" else "personal"
        // summary 为空时退回 text 字段
        val summary = o.optString("summary", "").ifBlank { o.optString("text", "") }
        val detail = o.optString("detail", "")
        val location = o.optString("location", "")
        val startTime = o.optString("start_time", "")
        val endTime = o.optString("end_time", "")
        out += AiParsedItem(type, summary, detail, location, startTime, endTime)
    }
    // Items whose summary and text are both blank are dropped, so N parsed entries can yield fewer
    // items.
    return out.filter { it.summary.isNotBlank() }
}

/** 供解析 prompt 拼画像段 */
internal fun AndroidViewModel.readAiProfileForPrompt(): String =
    runCatching {
        // The whole read is wrapped in runCatching, so any failure gives an empty profile and the
        // prompt omits it.
        getApplication<Application>().getSharedPreferences("work_calendar_prefs", Context.MODE_PRIVATE)
            .getString("nextgen_ai_profile", null).orEmpty()
    }.getOrDefault("")
/**
 * Missing fields default to empty strings; recognize only ever sets type to "company" or
 * "personal".
 */
data class AiParsedItem(val type: String, val summary: String, val detail: String = "",
                        val location: String = "", val startTime: String = "", val endTime: String = "")

/** AI 对话（个人 Key）：system 提示（含画像、记忆、近期对话）+ 本条提问，返回回复正文。Blocking; run it on IO. */
internal fun AndroidViewModel.localDeepSeekChat(apiKey: String, system: String, message: String): String {
    val msgs = JSONArray()
    msgs.put(JSONObject().put("role", "system").put("content", system))
    msgs.put(JSONObject().put("role", "user").put("content", message))
    // Chat uses temperature 0.7 and the default 60 s read timeout; system is sent unchanged.
    return deepSeekContent(apiKey, msgs, 0.7)
}

/** 从一轮对话中提取值得长期记住的用户事实（偏好、身份、习惯），没有则为空列表。Blocking; run it on IO. */
@Throws(IOException::class, JSONException::class)
internal fun AndroidViewModel.localDeepSeekExtractMemory(apiKey: String, message: String, reply: String): List<String> {
    val prompt = """从下面这轮对话中提取值得长期记住的、关于用户本人的事实（身份、偏好、习惯、长期安排），每条一句话。
一次性的查询、寒暄和助手的话不要提取。没有可记的内容就输出 []。

用户：$message
助手：$reply

请只输出 JSON 字符串数组，例如：["用户每周一上午开例会"]"""
    val msgs = JSONArray()
    msgs.put(JSONObject().put("role", "system").put("content", "你是记忆提取助手，只输出 JSON 数组。"))
    msgs.put(JSONObject().put("role", "user").put("content", prompt))
    // A reply of "[]" gives an empty list; text that is not an array throws JSONException.
    val arr = JSONArray(stripJsonFence(deepSeekContent(apiKey, msgs, 0.2)))
    // Only string entries are facts; anything else in the array is skipped.
    return (0 until arr.length()).mapNotNull { (arr.opt(it) as? String)?.trim()?.takeIf { s -> s.isNotEmpty() } }
}

/** The JSON inside a ```json … ``` fence of a model's reply, or the whole reply trimmed. */
private fun stripJsonFence(reply: String): String {
    val trimmed = reply.trim()
    // The lazy match takes only the first fenced block, with or without the json tag:
    // "Here:\n```json\n[1]\n```" gives "[1]".
    return Regex("```(?:json)?\\s*(.*?)```", RegexOption.DOT_MATCHES_ALL).find(trimmed)?.groupValues?.get(1)?.trim() ?: trimmed
}

/** POST chat/completions and return choices[0].message.content. */
private fun deepSeekContent(apiKey: String, msgs: JSONArray, temperature: Double, readTimeoutSec: Long = 60): String {
    val bodyJson = JSONObject().apply {
        put("model", "deepseek-v4-flash")
        put("temperature", temperature)
        // max_tokens caps each reply at 2000 tokens.
        put("max_tokens", 2000)
        put("messages", msgs)
    }
    val httpReq = Request.Builder()
        .url(ApiClient.baseUrl + "chat/completions")
        .post(bodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Authorization", "Bearer $apiKey")
        .build()
    // Connecting may take up to 30 s; the read timeout comes from the caller.
    val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
        .build()
    client.newCall(httpReq).execute().use { resp ->
        val respStr = resp.body?.string() ?: throw RuntimeException("DeepSeek 无响应 (HTTP ${resp.code})")
        // The failure message carries at most the first 300 characters of the error body.
        if (!resp.isSuccessful) throw RuntimeException("DeepSeek HTTP ${resp.code}: ${respStr.take(300)}")
        // A reply without choices, a message or content throws JSONException, which recognize and
        // memory extraction declare.
        return JSONObject(respStr).getJSONArray("choices").getJSONObject(0)
            .getJSONObject("message").getString("content")
    }
}
