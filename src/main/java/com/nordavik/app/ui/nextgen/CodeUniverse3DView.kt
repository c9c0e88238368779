/*
 * Turns a list of work cards into a JSON tree and hands it to a local HTML page shown in a
 * WebView. buildUniverseJson groups the items into one branch per category, and injectData escapes
 * that JSON into a script call. The script is sent from the view's update block and again when the
 * page finishes loading, so the data arrives whichever happens first.
 */
package com.nordavik.app.ui.nextgen

import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.TimelineDemoData
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * 3D 代码宇宙视图 — NextGen Compose 薄壳。
 *
 * 用户工作数据按分类作为分支注入 WebView 页面。
 */
@Composable
fun CodeUniverse3DView(
    modifier: Modifier = Modifier,
    items: List<WorkCardItem> = TimelineDemoData.items(),
) {
    // Keyed on items, so the JSON is rebuilt only when a different list is passed.
    val json = remember(items) { buildUniverseJson(items) }
    // The page-finished handler is made once, so it reads the newest JSON through this state.
    val latestJson = rememberUpdatedState(json)

    // The factory runs once per view; update runs after it and again when json changes, and each
    // run injects the current string.
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The hex literal is a Long because its top byte pushes it past Int range, so
                // toInt is needed.
                setBackgroundColor(0xFF05070F.toInt())
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.allowFileAccess = true
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                settings.setSupportZoom(false)
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(wv: WebView?, url: String?) {
                        super.onPageFinished(wv, url)
                        // Injects the newest JSON again once the page has loaded, because an
                        // update-time injection may run before the page's scripts exist.
                        injectData(wv ?: return, latestJson.value)
                    }
                }
                loadUrl("file:///android_asset/nextgen/3duniverse/index.html")
            }
        },
        modifier = modifier.fillMaxSize(),
        update = { wv ->
            injectData(wv, json)
        }
    )
}

/**
 * A null view is ignored, which lets onPageFinished pass its nullable WebView straight through.
 */
private fun injectData(wv: WebView?, json: String) {
    if (wv == null) return
    // 转义为 JS 字符串字面量，再在页面中解析为对象
    val safe = json
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
    // If the page already defines __applyData, the data is applied at once; otherwise it is stored
    // in window.__WC_DATA__. Example: a title a"b appears in the JSON as a\"b, escaping turns it
    // into a\\\"b, and the JS literal gives back a\"b for JSON.parse.
    val js = "if(window.__applyData){window.__applyData(JSON.parse(\"$safe\"))}" +
             "else{window.__WC_DATA__=JSON.parse(\"$safe\");}"
    // post queues the evaluation on the view's thread instead of running it inside update; the
    // result callback is null, so any value the script returns is dropped.
    wv.post { wv.evaluateJavascript(js, null) }
}

// ── 将演示数据转换为 3D 分支 ──

private fun buildUniverseJson(items: List<WorkCardItem>): String {
    val root = JSONObject().apply { put("label", "今天"); put("sub", "WORK CODE UNIVERSE"); put("color", 0x2EE6D6) }

    val catColors = mapOf(
        Category.WORK to 0x2EE6D6,
        Category.PERSONAL to 0xF5A623,
        Category.TODO to 0x38A6FF,
        Category.SCHEDULE to 0xA78BFA,
    )
    val stateMap = mapOf(WorkState.DONE to "done", WorkState.ACTIVE to "active", WorkState.TODO to "todo")

    val branches = JSONArray()
    // Each Category gets one branch, in declaration order, even when it has no items. Example: two
    // WORK items and nothing else give four branches, and only WORK holds real leaves.
    Category.entries.forEach { cat ->
        val catItems = items.filter { it.category == cat }
        val leaves = JSONArray()
        catItems.forEach { item ->
            leaves.put(JSONObject().apply {
                put("label", item.title); put("state", stateMap[item.state] ?: "todo")
            })
        }
        // An empty category gets one placeholder leaf, so no branch reaches the page with an empty
        // leaves array.
        if (leaves.length() == 0) leaves.put(JSONObject().apply { put("label", "暂无"); put("state", "todo") })
        branches.put(JSONObject().apply {
            put("label", catLabel(cat)); put("color", catColors[cat] ?: 0x2EE6D6)
            put("leaves", leaves)
        })
    }

    return JSONObject().apply { put("root", root); put("branches", branches) }.toString()
}

/**
 * The when is exhaustive over the enum, so a new Category will not compile until it gets a label
 * here; catColors would fall back to the default color instead.
 */
private fun catLabel(cat: Category): String = when (cat) {
    Category.WORK -> "公司项目"; Category.PERSONAL -> "个人"; Category.TODO -> "待办"; Category.SCHEDULE -> "日程"
}
