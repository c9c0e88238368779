/*
 * Shows the daily report documents, lets the user add, rename and delete them, and saves a
 * document token that is shared per document type. All screen state is remembered Compose state
 * inside this one composable. load() fetches the list and the token flags and fills that state,
 * and each dialog that changes data calls load() again after a successful response, so the screen
 * matches what the server returns. A long press stores the row's doc in menuDoc, and its menu
 * items pass that doc on to editDoc or deleteTarget, whose non-null value opens the rename or
 * delete dialog. When a request fails, a toast is shown and the dialog stays open.
 */
package com.nordavik.app.ui.dailyreport

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportDoc
import com.nordavik.app.data.api.DailyReportDocRequest
import com.nordavik.app.data.api.ReportTokenRequest
import kotlinx.coroutines.launch

/**
 * onBack is wired to the top bar's back arrow. onOpenReport receives the tapped row's docId and
 * name.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun DailyReportListScreen(
    onBack: () -> Unit,
    account: String? = null,
    onOpenReport: (id: String, name: String) -> Unit,
) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition, which
    // includes any request still running.
    val scope = rememberCoroutineScope()
    // Only used by toast() to show short messages.
    val context = LocalContext.current

    // Plain remember keeps these values across recompositions only, so all of them reset when the
    // screen leaves composition, and the LaunchedEffect below then loads again.
    var docs by remember { mutableStateOf(emptyList<DailyReportDoc>()) }
    var loading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Masked token text as returned by the server. The footer shows it only while hasKdocsToken is
    // true.
    var kdocsTokenMasked by remember { mutableStateOf<String?>(null) }
    var hasKdocsToken by remember { mutableStateOf(false) }
    var hasTdocsToken by remember { mutableStateOf(false) }
    // The add dialog is open while showAdd is true. The top bar's add button resets addName and
    // addType before opening it.
    var showAdd by remember { mutableStateOf(false) }
    var addName by remember { mutableStateOf("") }
    var addType by remember { mutableStateOf("kingsoft") }   // "tencent" | "kingsoft"
    // True while the create request runs. It disables the confirm button and swaps its label for a
    // spinner.
    var adding by remember { mutableStateOf(false) }
    // The token dialog's visibility, selected type and raw input. The key button resets the type
    // to "kingsoft" and clears the input each time it opens the dialog.
    var showTokenDialog by remember { mutableStateOf(false) }
    var tokenType by remember { mutableStateOf("kingsoft") } // "tencent" | "kingsoft"
    var tokenInput by remember { mutableStateOf("") }
    var savingToken by remember { mutableStateOf(false) }
    // 长按 / 编辑 / 删除
    var menuDoc by remember { mutableStateOf<DailyReportDoc?>(null) }
    // A non-null editDoc opens the rename dialog. editName is that dialog's text field value,
    // seeded from the doc's name.
    var editDoc by remember { mutableStateOf<DailyReportDoc?>(null) }
    var editName by remember { mutableStateOf("") }
    var savingEdit by remember { mutableStateOf(false) }
    // A non-null deleteTarget opens the delete confirmation. deleting disables its confirm button
    // while the request runs.
    var deleteTarget by remember { mutableStateOf<DailyReportDoc?>(null) }
    var deleting by remember { mutableStateOf(false) }

    // Short toast used by every mutating action to report failures.
    fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    // Fetches docs and token flags in a new coroutine, so the call returns at once. Results land
    // in state, and the when-chain below recomposes to match.
    fun load() {
        scope.launch {
            // Clearing loadError first keeps an old error from showing once this load succeeds.
            loading = true; loadError = null
            try {
                val resp = ApiClient.api.getDailyReportDocs()
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // ok must be exactly true. A null body, or ok being null or false, falls to
                    // the error branch.
                    if (body != null && body.ok == true) {
                        // A null docs list becomes empty, which shows the empty-state message.
                        // Missing token flags count as false.
                        docs = body.docs ?: emptyList()
                        kdocsTokenMasked = body.kdocsTokenMasked
                        hasKdocsToken = body.hasKdocsToken ?: false
                        hasTdocsToken = body.hasTdocsToken ?: false
                    } else {
                        // The server's error text is used when the body has one. docs keeps its
                        // previous value, but the error view hides it.
                        loadError = body?.error ?: "加载失败"
                    }
                } else {
                    // A non-2xx status is shown by code alone, for example a 500 response becomes
                    // "HTTP 500".
                    loadError = "HTTP ${resp.code()}"
                }
            } catch (e: Exception) {
                // Covers network and parsing failures. An exception without a message gets the
                // generic fallback text.
                loadError = e.message ?: "网络错误"
            }
            // Runs after whichever branch above finished, so the spinner always gives way to the
            // result or the error.
            loading = false
        }
    }
    // The key is Unit, so this runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("日报管理") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    IconButton(onClick = {
                        tokenType = "kingsoft"
                        tokenInput = ""
                        showTokenDialog = true
                    }) { Icon(Icons.Default.Key, "设置 Token") }
                    IconButton(onClick = { addName = ""; addType = "kingsoft"; showAdd = true }) {
                        Icon(Icons.Default.Add, "新增")
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize(),
        ) {
            // Static hint under the top bar, shown in every state.
            Text(
                "目前工作项：选择金山/腾讯在线文档，Token 全局复用",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            // The states are checked in order: loading, then error, then empty, then the list. For
            // example, pressing retry after an error sets loading, so the spinner shows until the
            // new result arrives.
            if (loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (loadError != null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("❌ $loadError")
                        Spacer(Modifier.height(12.dp))
                        Button(onClick = { load() }) { Text("重试") }
                    }
                }
            } else if (docs.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("还没有填报工作项", style = MaterialTheme.typography.bodyLarge)
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "点右上「＋新增」添加金山/腾讯文档",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            } else {
                // Only reached when docs is non-empty and no load is running or failed.
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // docId is the item key. LazyColumn requires keys to be unique, so two docs
                    // with the same docId would throw.
                    items(docs, key = { it.docId }) { doc ->
                        Box {
                            // combinedClickable comes before padding, so the padded area also
                            // reacts. A tap opens the report, and a long press sets menuDoc to
                            // this row's doc.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .combinedClickable(
                                        onClick = { onOpenReport(doc.docId, doc.name) },
                                        // 长按才弹操作菜单（重命名/删除）
                                        onLongClick = { menuDoc = doc },
                                    )
                                    .padding(vertical = 14.dp, horizontal = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // weight(1f) takes the free width, pushing the type chip to the
                                // row's end.
                                Column(modifier = Modifier.weight(1f)) {
                                    // A null name is shown as empty text.
                                    Text(doc.name ?: "", style = MaterialTheme.typography.titleMedium)
                                }
                                // Only the type value "tencent" gets the first label. Any other
                                // value, null included, gets the second.
                                val label = if (doc.type == "tencent") "腾讯" else "金山"
                                // Always selected, with a click that does nothing, so the chip
                                // acts only as a type badge.
                                FilterChip(selected = true, onClick = {}, label = { Text(label) })
                            }
                            // Anchored to this row's Box. It expands for the row whose doc equals
                            // menuDoc by ==, and dismissing it clears menuDoc.
                            DropdownMenu(
                                expanded = menuDoc == doc,
                                onDismissRequest = { menuDoc = null },
                            ) {
                                // Closes the menu, then seeds the rename field with the current
                                // name, or empty if the name is null.
                                DropdownMenuItem(
                                    text = { Text("重命名") },
                                    onClick = {
                                        menuDoc = null
                                        editDoc = doc
                                        editName = doc.name ?: ""
                                    },
                                )
                                // Closes the menu and hands the doc to the delete confirmation
                                // instead of deleting it directly.
                                DropdownMenuItem(
                                    text = { Text("删除", color = MaterialTheme.colorScheme.error) },
                                    onClick = {
                                        menuDoc = null
                                        deleteTarget = doc
                                    },
                                )
                            }
                        }
                    }
                }
            }

            // The footer sits below whichever state view the chain above chose.
            HorizontalDivider()
            // Shows only the "kingsoft" token status. The masked text goes in parentheses and is
            // empty when the server sent none.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("🔑 Token：", style = MaterialTheme.typography.bodySmall)
                Text(
                    if (hasKdocsToken) "金山已配置 (${kdocsTokenMasked ?: ""})" else "金山未配置",
                    color = if (hasKdocsToken) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    // The add dialog picks a type and a name. Confirming creates the doc, and success closes the
    // dialog and reloads the list.
    if (showAdd) {
        AlertDialog(
            onDismissRequest = { showAdd = false },
            title = { Text("新建工作项") },
            text = {
                Column {
                    Text(
                        "选择文档类型（Token 全局复用）",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    // addType holds a single value, so exactly one of these two chips is selected
                    // at a time.
                    Row {
                        FilterChip(
                            selected = addType == "kingsoft",
                            onClick = { addType = "kingsoft" },
                            label = { Text("金山文档") },
                        )
                        Spacer(Modifier.width(8.dp))
                        FilterChip(
                            selected = addType == "tencent",
                            onClick = { addType = "tencent" },
                            label = { Text("腾讯文档") },
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    // Free text. Blank input keeps the confirm button disabled, and surrounding
                    // spaces are trimmed before sending.
                    OutlinedTextField(
                        value = addName,
                        onValueChange = { addName = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("文档名称") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        adding = true
                        scope.launch {
                            // Reached only with a non-blank name, because the button is disabled
                            // otherwise.
                            try {
                                val resp = ApiClient.api.addDailyReportDoc(
                                    DailyReportDocRequest(name = addName.trim(), type = addType)
                                )
                                // Success needs both a 2xx status and ok == true. On success the
                                // dialog closes and load() refreshes the list, so the new doc
                                // appears.
                                if (resp.isSuccessful && resp.body()?.ok == true) {
                                    showAdd = false
                                    load()
                                } else {
                                    // Non-2xx responses and ok false both land here, and the
                                    // dialog stays open with the typed name.
                                    toast(resp.body()?.error ?: "创建失败")
                                }
                            } catch (e: Exception) {
                                toast("创建失败：${e.message}")
                            } finally {
                                // Runs on success, failure and exception alike, so the button
                                // always becomes usable again.
                                adding = false
                            }
                        }
                    },
                    enabled = !adding && addName.isNotBlank(),
                ) {
                    // An 18dp spinner replaces the button text while the request runs.
                    if (adding) CircularProgressIndicator(modifier = Modifier.size(18.dp))
                    else Text("新建")
                }
            },
            dismissButton = {
                TextButton(onClick = { showAdd = false }) { Text("取消") }
            },
        )
    }

    // ── 重命名
    if (editDoc != null) {
        // Dismissing the dialog only clears editDoc and does not cancel a request already sent.
        AlertDialog(
            onDismissRequest = { editDoc = null },
            title = { Text("重命名") },
            text = {
                OutlinedTextField(
                    value = editName,
                    onValueChange = { editName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("名称") },
                    singleLine = true,
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        val doc = editDoc
                        if (doc != null) {
                            // The doc was copied into a local val because a delegated var cannot
                            // be smart-cast. The copy also pins the request to this doc even if
                            // editDoc changes later.
                            savingEdit = true
                            scope.launch {
                                try {
                                    // docId identifies the document. Only the name changes,
                                    // trimmed and never blank because of the enabled check below.
                                    val resp = ApiClient.api.updateDailyReportDoc(
                                        doc.docId, DailyReportDocRequest(name = editName.trim())
                                    )
                                    // On success the dialog closes and the list reloads to show
                                    // the new name. On failure it stays open with the edited text.
                                    if (resp.isSuccessful && resp.body()?.ok == true) {
                                        editDoc = null
                                        load()
                                    } else {
                                        // Uses the server's error text when there is one,
                                        // otherwise a fixed fallback.
                                        toast(resp.body()?.error ?: "重命名失败")
                                    }
                                } catch (e: Exception) {
                                    toast("重命名失败：${e.message}")
                                } finally { savingEdit = false }
                            }
                        }
                    },
                    enabled = !savingEdit && editName.isNotBlank(),
                ) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { editDoc = null }) { Text("取消") } },
        )
    }

    // ── 删除确认
    if (deleteTarget != null) {
        // The body reads deleteTarget's name on each recomposition, and a null name shows as empty
        // quotes.
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text("确定删除？") },
            text = { Text("确定删除「${deleteTarget?.name ?: ""}」吗？删除后不可恢复。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        val doc = deleteTarget
                        if (doc != null) {
                            // deleting is set before launching, so the confirm button disables on
                            // the next frame and a second tap cannot start another request.
                            deleting = true
                            scope.launch {
                                try {
                                    // Deletion is by docId alone, and nothing is removed locally.
                                    // The row disappears only through the load() that follows
                                    // success.
                                    val resp = ApiClient.api.deleteDailyReportDoc(doc.docId)
                                    if (resp.isSuccessful && resp.body()?.ok == true) {
                                        // Closing the dialog and reloading happen only after the
                                        // server confirms with ok == true.
                                        deleteTarget = null
                                        load()
                                    } else {
                                        // A failed delete leaves the dialog open so the user can
                                        // retry or cancel.
                                        toast(resp.body()?.error ?: "删除失败")
                                    }
                                } catch (e: Exception) {
                                    // Reports network or parsing errors with the exception's
                                    // message, which may be null.
                                    toast("删除失败：${e.message}")
                                } finally { deleting = false }
                            }
                        }
                    },
                    enabled = !deleting,
                ) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("取消") } },
        )
    }

    // One dialog serves both token types. tokenType picks which one the request updates.
    if (showTokenDialog) {
        AlertDialog(
            onDismissRequest = { showTokenDialog = false },
            title = { Text("设置 Token") },
            text = {
                Column {
                    // The hint tells the user that saving an empty field clears the token. The
                    // code below just sends an empty string in that case.
                    Text(
                        "Token 对所有同类型工作项复用，只需配置一次。留空保存可清除。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Spacing between the hint and the type chips.
                    Spacer(Modifier.height(8.dp))
                    // 选 Token 类型
                    Row {
                        // As in the add dialog, tokenType holds a single value, so only one chip
                        // is selected.
                        FilterChip(
                            selected = tokenType == "kingsoft",
                            onClick = { tokenType = "kingsoft" },
                            label = { Text("金山文档") },
                        )
                        Spacer(Modifier.width(8.dp))
                        FilterChip(
                            selected = tokenType == "tencent",
                            onClick = { tokenType = "tencent" },
                            label = { Text("腾讯文档") },
                        )
                    }

                    // Spacing between the type chips and the token field.
                    Spacer(Modifier.height(10.dp))

                    // Token 输入：按密码样式遮挡显示
                    OutlinedTextField(
                        value = tokenInput,
                        onValueChange = { tokenInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text(
                                when {
                                    // The field label depends on the type and, for "kingsoft"
                                    // only, on hasKdocsToken. For example, "kingsoft" with a saved
                                    // token shows the replace wording, while "tencent" always
                                    // shows the paste wording whatever hasTdocsToken holds.
                                    tokenType == "kingsoft" && hasKdocsToken -> "输入新的 Token（替换当前 Token）"
                                    // "kingsoft" with no token saved yet.
                                    tokenType == "kingsoft" -> "粘贴金山文档 Token"
                                    else -> "粘贴腾讯文档 Token"
                                },
                            )
                        },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        savingToken = true
                        scope.launch {
                            // Unlike add and rename, the button does not check the input, so blank
                            // input is sent as an empty trimmed string.
                            try {
                                // Sends the trimmed token with the selected type. The server
                                // decides what the saved token applies to.
                                val resp = ApiClient.api.setReportToken(
                                    ReportTokenRequest(token = tokenInput.trim(), type = tokenType)
                                )
                                // Success needs a 2xx status and ok == true.
                                if (resp.isSuccessful && resp.body()?.ok == true) {
                                    // Closing the dialog and clearing tokenInput keep the raw
                                    // token out of screen state. load() then refreshes the
                                    // footer's masked token and flags.
                                    showTokenDialog = false
                                    tokenInput = ""
                                    load()  // 刷新 hasKdocsToken / hasTdocsToken
                                } else {
                                    // Shows the server's error text, or the HTTP reason phrase
                                    // when the body carries none.
                                    toast("保存失败：${resp.body()?.error ?: resp.message()}")
                                }
                            } catch (e: Exception) {
                                // Network or parsing failures keep the dialog and the typed token
                                // in place for another try.
                                toast("保存失败：${e.message}")
                            } finally {
                                // Re-enables the save button whichever way the request ended.
                                savingToken = false
                            }
                        }
                    },
                    enabled = !savingToken,
                ) { Text("保存") }
            },
            dismissButton = {
                TextButton(onClick = { showTokenDialog = false }) { Text("取消") }
            },
        )
    }
}
