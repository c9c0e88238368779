/*
 * Shows and edits AI rule templates that are stored on the server, one list per category. The
 * category chips change categoryState, and a LaunchedEffect keyed on that value calls
 * loadTemplates, which fills templatesState and toggles loadingState and errorState. Tapping "+"
 * or a card puts an AiTemplateDetail into editingState, and a non-null editingState shows
 * AiTemplateEditDialog. Its save callback creates or updates the template, then clears
 * editingState, sets a toast and reloads the list. A second LaunchedEffect keyed on the toast
 * clears it after 1800 ms.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.nordavik.app.data.api.AiTemplateDetail
import com.nordavik.app.data.api.AiTemplateMeta
import com.nordavik.app.data.api.AiTemplateSaveRequest
import com.nordavik.app.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ═══ AI 规则模板管理（在线，按分类维护多套）═══
// 四分类与云端 category 同名：parse(识别) / digest(小结) / suggest(建议) / chat(对话)
val AI_RULE_CATEGORIES = listOf(
    AiRuleCategory("parse", "识别", "AI 归类类型/提取摘要/排版/地点时间，用于日常录入识别", "🎯"),
    AiRuleCategory("digest", "小结", "今日小结怎么概括你的工作与进度", "📊"),
    AiRuleCategory("suggest", "建议", "明日建议怎么结合待办/逾期给安排", "🔮"),
    AiRuleCategory("chat", "对话", "AI 对话助手回复的口吻与风格", "💬")
)

/** 各分类的默认规则（新建时预填，可直接改存） */
val AI_CATEGORY_DEFAULT_RULES = mapOf(
    "parse" to "你是工作日志助手。请将以下自然语言描述解析为结构化工作条目。\n" +
        "1. 识别每条工作项的类别：company（公司工作）或 personal（个人工作）\n" +
        "2. 提取每条工作项的一句话摘要，作为 summary（简短标题）\n" +
        "3. detail 用 Markdown 排版、信息完整不丢、结构贴合内容\n" +
        "4. 明确提到工作地点（如某会议室/现场/出差）填 location\n" +
        "5. 提到时间（上午10点/9:30/10点到11点半）用 24小时制 HH:mm 填 start_time/end_time，无时间则空\n" +
        "6. 返回 JSON 数组，元素含 type/summary/detail/location/start_time/end_time",
    "digest" to "请确保「今日小结」满足：\n" +
        "1. 先一句话概括当天整体情况\n" +
        "2. 分【公司工作】【个人工作】列出当天关键成果与进展，用「- 」列表\n" +
        "3. 如当天无内容，如实说明不编造\n" +
        "4. 结尾一句话点评当天节奏或效率",
    "suggest" to "请确保「明日建议」满足：\n" +
        "1. 依据当天收尾、待办中未完成项、逾期事项给出具体可执行安排\n" +
        "2. 每条建议用「- 」列表，前段事项后段建议做法\n" +
        "3. 结合优先级，紧急事项标注「⚠️」\n" +
        "4. 数量2-4条，克制不堆砌",
    "chat" to "作为工作助手对话：\n" +
        "1. 回答简洁、口语化、有洞察，不敷衍不空洞\n" +
        "2. 只在工作月历相关话题（查/新建/改/删工作条目·待办·日程、今日小结、明日建议）上帮手，无关话题简短回应\n" +
        "3. 涉及具体数据操作（新建/改/删）先确认指令清晰再执行"
)

/** Loads [category]'s templates into [templates]; the list actions (switch, delete) reload through it too. */
internal fun loadTemplates(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    category: MutableState<String>,
    templates: MutableState<List<AiTemplateMeta>>
) {
    // The coroutine reads category.value when it starts, not when it is launched, so it fetches
    // whichever category is current at that moment.
    scope.launch {
        // Clearing the old error first matters because the screen's when-block checks errorMsg
        // before templates; a stale message would otherwise hide a successful reload.
        loading.value = true; errorMsg.value = ""
        try {
            // A null auth token is sent as an empty string, not skipped.
            val r = ApiClient.api.getAiTemplates(category.value, ApiClient.authToken ?: "")
            // A non-2xx code or a null body becomes an error carrying the HTTP code, and the old
            // list is left unchanged. A body whose templates field is null counts as an empty
            // list.
            if (r.isSuccessful && r.body() != null) templates.value = r.body()!!.templates ?: emptyList()
            else errorMsg.value = "加载失败: ${r.code()}"
        } catch (e: Exception) {
            // Any exception, including a failed connection, ends up here. The message text is
            // whatever the exception carries and may be null.
            errorMsg.value = "网络错误: ${e.message}"
        } finally {
            // Running in finally means the spinner is cleared on success, on error and on
            // exception alike.
            loading.value = false
        }
    }
}

/**
 * Screen entry point. Each piece of state is created as a MutableState object and also exposed
 * through a delegate. The object form is what the top-level helpers take as a parameter, and the
 * delegate form is what composition reads.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiTemplateManagerScreen(onBack: () -> Unit) {
    // This scope lives as long as the screen's composition, so a load launched in it, such as the
    // reload after a save, is not cancelled when the category changes.
    val scope = rememberCoroutineScope()
    val categoryState = remember { mutableStateOf("parse") }
    var categoryKey by categoryState   // 当前看的分类（parse/digest/suggest/chat）
    val templatesState = remember { mutableStateOf<List<AiTemplateMeta>>(emptyList()) }
    val templates by templatesState
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val errorState = remember { mutableStateOf("") }
    val errorMsg by errorState
    val editingState = remember { mutableStateOf<AiTemplateDetail?>(null) }
    var editing by editingState   // 编辑中
    val isNewState = remember { mutableStateOf(false) }
    var isNew by isNewState                        // 是否新建
    val toastState = remember { mutableStateOf("") }
    var toast by toastState
    // This local wrapper always uses the screen-wide scope. It is the variant called after a save.
    fun loadTemplates() = loadTemplates(scope, loadingState, errorState, categoryState, templatesState)

    // 进页面 & 分类切换时加载; runs in the effect's scope, so switching category cancels the
    // previous category's load before its reply can replace the list.
    LaunchedEffect(categoryKey) { loadTemplates(this, loadingState, errorState, categoryState, templatesState) }

    // Toast 自动消失
    LaunchedEffect(toast) {
        // A new toast value cancels the previous effect and starts a fresh 1800 ms timer. Setting
        // the toast back to "" relaunches the effect, but the empty check makes that pass do
        // nothing.
        if (toast.isNotEmpty()) {
            delay(1800)
            toast = ""
        }
    }

    // The "+" action sets isNew and opens a draft named "自定义规则". The draft takes its rules from
    // AI_CATEGORY_DEFAULT_RULES for the current category, or "" if that key has no entry, and is
    // active with that category.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) { Text("←", fontSize = 22.sp) }
                },
                actions = {
                    // + 新建模板
                    IconButton(onClick = {
                        isNew = true
                        editing = AiTemplateDetail(name = "自定义规则",
                            rules = AI_CATEGORY_DEFAULT_RULES[categoryKey] ?: "", is_active = true,
                            category = categoryKey)
                    }) { Text("+新建", fontSize = 13.sp, color = MaterialTheme.colorScheme.primary) }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // The column stacks three parts from top to bottom: the category chip row, a one-line
            // description, and the area for status or the list.
            Column(modifier = Modifier.fillMaxSize()) {
                // 分类切换栏（parse / digest / suggest / chat）
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // There is one chip per entry in AI_RULE_CATEGORIES, in list order, and
                    // weight(1f) gives them equal widths. Any change the click handler makes to
                    // categoryState's value relaunches the category-keyed load effect.
                    AI_RULE_CATEGORIES.forEach { cat ->
                        FilterChip(
                            selected = categoryKey == cat.key,
                            onClick = { AiTemplateCategoryClick(cat, categoryState)() },
                            label = {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    // Icon and label are joined with no space, for example "📊小结".
                                    // The dialog header puts a space between them.
                                    Text("${cat.icon}${cat.label}", fontSize = 13.sp)
                                }
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
                // 当前分类说明
                val curCat = AI_RULE_CATEGORIES.find { it.key == categoryKey }
                // If categoryKey matches no category, curCat is null and the description is empty.
                Text(
                    curCat?.desc
                        .orEmpty(),
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 2.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )

                // The status area fills the rest of the column height under the chips and
                // description.
                Box(modifier = Modifier.fillMaxSize()) {
                    // The branches are checked in order, so loading wins over an error, and an
                    // error wins over the list. For example, a failed reload shows its message
                    // even though templates still holds the previous list.
                    when {
                        loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                        errorMsg.isNotEmpty() -> Text(errorMsg, modifier = Modifier.align(Alignment.Center))
                        // The empty hint appears only when a load succeeded and returned no
                        // templates.
                        templates.isEmpty() -> Text(
                            "该分类暂无自定义规则，点右上角「新建」创建；留空使用默认规则",
                            modifier = Modifier.align(Alignment.Center)
                        )
                        else -> LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(12.dp)
                        ) {
                            // 当前激活的规则
                            item { AiTemplateActiveLabel(curCat, templatesState)(this) }
                            // Rows are keyed by template id, so each row keeps its place when the
                            // list reloads or reorders.
                            items(templates, key = AiTemplateIdKey) { tmpl ->
                                val categoryLabel = curCat?.label ?: categoryKey
                                // 列表卡片：点卡片编辑；启用/编辑/删除在卡片内
                                Card(
                                    onClick = EditTemplateAction(scope, isNewState, tmpl, editingState, toastState),
                                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                                ) {
                                    // Each card gets every state holder, so the actions inside it
                                    // can reload the list, show a toast or open the editor.
                                    AiTemplateCardContent(tmpl, scope, loadingState, errorState, categoryState, templatesState, toastState, isNewState, editingState)
                                        Column(modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 12.dp)) {
                                            // The header line reads "<category label> · v<version>
                                            // · <time>". An ISO timestamp such as
                                            // "YYYY-MM-DDTHH:mm:ss" has its T replaced by a space
                                            // and is cut to 16 characters, which gives "YYYY-MM-DD
                                            // HH:mm". A null updated_at leaves that part blank.
                                            Text(
                                                "$categoryLabel · v${tmpl.version} · ${tmpl.updated_at.orEmpty().replace("T", " ").take(16)}",
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall
                                            )
                                            // 规则预览（2 行）
                                            if (!tmpl.rules_preview.isNullOrBlank()) {
                                                // Newlines are flattened to spaces before the text
                                                // is cut to 60 characters. maxLines and the ellipsis
                                                // then limit what is drawn.
                                                Text(
                                                    tmpl.rules_preview.replace("\n", " ").take(60),
                                                    fontSize = 11.sp,
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                    maxLines = 2,
                                                    overflow = TextOverflow.Ellipsis
                                                )
                                            }
                                        }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Toast
        Box(modifier = Modifier.fillMaxSize()) {
            // The Snackbar exists only while toast is non-empty. Its Box fills the same area as
            // the content, so it is drawn at the bottom centre over the list.
            toast.takeIf { it.isNotEmpty() }?.let {
                Snackbar(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                    content = { Text(it) }
                )
            }
        }
    }

    // 编辑/新建弹窗
    editing?.let { tmpl ->
        AiTemplateEditDialog(
            template = tmpl,
            isNew = isNew,
            onDismiss = { editing = null },
            onSave = { name, rules, isActive ->
                scope.launch {
                    // The save runs in the screen scope, so it still finishes if the dialog is
                    // closed while the request is in flight.
                    try {
                        // A template whose category is null is saved under "parse", which matches
                        // the category the dialog header assumes.
                        val body = AiTemplateSaveRequest(
                                name = name,
                                rules = rules,
                                category = (tmpl.category ?: "parse"),
                                is_active = isActive
                            )
                        // isNew chooses create or update. An update sends tmpl.id, or "" when the
                        // id is null, together with the same request body.
                        val resp = if (isNew) ApiClient.api.createAiTemplate(body, ApiClient.authToken ?: "")
                        else ApiClient.api.updateAiTemplate(tmpl.id ?: "", body, ApiClient.authToken ?: "")
                        // A refused save keeps the dialog open and says so.
                        if (!resp.isSuccessful) { toast = "保存失败: ${resp.code()}"; return@launch }
                        // Editing is cleared only after a successful response, so the dialog
                        // closes only on success.
                        editing = null
                        toast = if (isNew) "已新建" else "已保存"
                        // Reloading is what brings the saved template into the list; nothing
                        // inserts it locally.
                        loadTemplates()
                    } catch (e: Exception) {
                        // An exception also leaves editing set, so the dialog stays open with the
                        // user's input intact.
                        toast = "保存失败: ${e.message}"
                    }
                }
            }
        )
    }
}

// ═══ 编辑弹窗 ═══
@Composable
fun AiTemplateEditDialog(
    template: AiTemplateDetail,
    isNew: Boolean,
    onDismiss: () -> Unit,
    onSave: (name: String, rules: String, isActive: Boolean) -> Unit
) {
    // These remember calls have no keys, so each field is taken from template once, when the
    // dialog enters composition. Later changes to template do not reset them.
    var name by remember { mutableStateOf(template.name ?: "") }
    var rules by remember { mutableStateOf(template.rules ?: "") }
    // A new template always starts switched on. An existing one starts on only when is_active is
    // exactly true; null counts as off.
    var activate by remember { mutableStateOf(template.is_active == true || isNew) }
    // A null category is treated as "parse". An unknown key falls back to the plain label "识别",
    // which has no icon.
    var catLabel by remember {
        mutableStateOf(
            AI_RULE_CATEGORIES.find { it.key == (template.category ?: "parse") }
                ?.let { "${it.icon} ${it.label}" } ?: "识别"
        )
    }

    // Dismissing the dialog from outside it calls the same onDismiss as the Cancel button.
    Dialog(onDismissRequest = onDismiss) {
        // The card is capped at 90% of the available height. Inside it, the weighted content
        // column takes whatever height the button row leaves over.
        Card(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(0.9f)
        ) {
            // weight(1f) lets this column shrink, so a long rules field cannot push the Save and
            // Cancel buttons out of the card.
            Column(modifier = Modifier.fillMaxWidth().weight(1f).padding(16.dp)) {
                // 标题
                Text(
                    if (isNew) "新建规则模板" else "编辑规则模板",
                    fontSize = 18.sp,
                    color = MaterialTheme.colorScheme.primary
                )
                // The header is fixed text: only the category is shown, and it cannot be changed
                // here.
                Text(catLabel, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
                Spacer(modifier = Modifier.height(8.dp))

                // 模板名称
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("规则名称") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(8.dp))

                // 激活开关
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The switch controls only the is_active value sent on save; it triggers no
                    // request by itself.
                    Text("启用规则（该分类各套激活套餐自动拼接：各选一套=分工编排）", fontSize = 13.sp)
                    Switch(
                        checked = activate,
                        onCheckedChange = { activate = it }
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))

                // ── 规则编辑区 ──
                Text("规则内容", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Fixed help text describing how saved rules are used; nothing in this dialog
                // reads it.
                Text("兜底协议（system.md，所有分类必带，自动拼接）：「解析为 JSON 数组」等，决定调用能跑通；只编辑此处「规则」，定制输出风格/层级结构/视角。其他两个分类（如非小结性质的建议）也装自身风格的默认规则", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The rules field takes the remaining column height. It shows between 10 and 30
                // lines and scrolls its own text beyond that.
                OutlinedTextField(
                    value = rules,
                    onValueChange = { rules = it },
                    placeholder = { Text("如：每条 detail 先结论后细节，关键人名加粗，重点行加 emoji…（规则被当作「如何排版」注入解析提示）", fontSize = 12.sp) },
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    maxLines = 30,
                    minLines = 10,
                    textStyle = MaterialTheme.typography.bodySmall
                )
            }

            // 底部按钮
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Cancel discards edits. Nothing is sent, and the field values are lost because
                // they live only in this dialog's state.
                OutlinedButton(onClick = onDismiss) { Text("取消") }
                // Save passes the current field values and does not close the dialog. Closing is
                // left to the caller, which clears editing only after a successful save.
                Button(onClick = { onSave(name, rules, activate) }) {
                    // The text colour is fixed to white rather than taken from the theme's
                    // onPrimary.
                    Text("保存", color = Color.White)
                }
            }
        }
    }
}
