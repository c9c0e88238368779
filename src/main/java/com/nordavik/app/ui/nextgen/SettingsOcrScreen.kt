/*
 * Two Compose screens for image-recognition settings. SettingsOcrScreen reads the engine choice
 * from shared preferences and asks the caller to load the three word lists once. It shows each
 * list's size from the view model's state, next to rows for accent, dark mode, password and
 * logout, and a tap on a list row goes out through the matching onEdit callback.
 * OcrFrequentEditScreen gets the three lists as arguments and keeps its tab and input text
 * locally. It reports each add or remove through onHabitAction as an action name plus a payload,
 * so storing the change is up to the caller.
 */
package com.nordavik.app.ui.nextgen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenAccent
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.primary

/** OCR settings: the recognition engine and the three word lists, with the theme rows and logout. */
@Composable
fun SettingsOcrScreen(
    vm: NextGenDataViewModel,
    email: String?,
    isDarkMode: Boolean,
    currentAccent: NextGenAccent,
    onAccentChange: (NextGenAccent) -> Unit,
    onDarkModeToggle: () -> Unit,
    onLogout: () -> Unit,
    onGoChangePassword: () -> Unit,
    onBack: () -> Unit,
    onEditFrequent: () -> Unit,
    onEditIgnore: () -> Unit,
    onEditTrigger: () -> Unit,
    onEditOcrEngine: (String) -> Unit,
    loadOcrFrequent: () -> Unit,
    loadOcrIgnore: () -> Unit,
    loadOcrTrigger: () -> Unit,
) {
    // Recomposes whenever the view model publishes new state, so the list counts below follow
    // reloads without further wiring.
    val state by vm.uiState.collectAsState()
    val context = LocalContext.current
    // The stored engine is read only on first composition; after that the local state drives the
    // radio marks. A tap updates it at once, and onEditOcrEngine carries the change outward. A
    // missing key or a null result falls back to "server".
    var engine by remember {
        mutableStateOf(context.getSharedPreferences("nextgen_ocr_prefs", Context.MODE_PRIVATE).getString("ocr_engine", "server") ?: "server")
    }
    // Keyed on Unit, so the three loads run once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { loadOcrFrequent(); loadOcrIgnore(); loadOcrTrigger() }
    // Dark mode picks the night palette for background and main text; secondary text keeps the
    // same color in both modes.
    val bg = if (isDarkMode) NextGenColors.nightBg else NextGenColors.bgTop
    val text = if (isDarkMode) NextGenColors.nightText else NextGenColors.textPrimary
    Column(Modifier.fillMaxSize().background(bg).statusBarsPadding().padding(16.dp).verticalScroll(rememberScrollState()).testTag("settings_ocr")) {
        TextButton(onClick = onBack) { Text("← 返回") }
        Text("图片识别设置", color = text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        email?.let { Text(it, color = NextGenColors.textSecondary) }
        Spacer(Modifier.height(12.dp))
        Text("识别引擎", color = text)
        Row {
            // Each pair is stored value to label, and the filled circle marks the pair whose value
            // equals engine. For example, engine "local" shows "○ 服务端" and "● 本地".
            listOf("server" to "服务端", "local" to "本地").forEach { (v, label) ->
                Text(
                    (if (engine == v) "● " else "○ ") + label, color = text,
                    modifier = Modifier.clickable { engine = v; onEditOcrEngine(v) }.padding(8.dp),
                )
            }
        }
        // Each Triple is label, current size and open callback; the test tag is built from the
        // label text itself.
        listOf(
            Triple("常用筛选词", state.ocrFrequent.size, onEditFrequent),
            Triple("忽略词", state.ocrIgnore.size, onEditIgnore),
            Triple("识别触发词", state.ocrTrigger.size, onEditTrigger),
        ).forEach { (label, n, open) ->
            Row(Modifier.fillMaxWidth().clickable(onClick = open).padding(vertical = 12.dp).testTag("ocr_list_$label"), verticalAlignment = Alignment.CenterVertically) {
                Text(label, color = text, modifier = Modifier.weight(1f))
                Text("$n 个 ›", color = NextGenColors.textSecondary)
            }
        }
        Spacer(Modifier.height(12.dp))
        Row {
            // Every accent is drawn in its own primary color for the current mode, and the current
            // one is bold. A tap only reports the choice, since currentAccent comes from the
            // caller.
            NextGenAccent.entries.forEach { a ->
                Text(a.label, color = a.primary(isDarkMode), fontWeight = if (a == currentAccent) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.clickable { onAccentChange(a) }.padding(6.dp))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("深色模式", color = text, modifier = Modifier.weight(1f))
            // The switch shows isDarkMode from the caller and ignores the new value it is given,
            // calling the toggle instead.
            Switch(isDarkMode, { onDarkModeToggle() })
        }
        TextButton(onClick = onGoChangePassword) { Text("修改密码") }
        TextButton(onClick = onLogout) { Text("退出登录", color = Color(0xFFC62828)) }
    }
}

/**
 * Edits the three OCR word lists (tabs 0 = frequent, 1 = ignore, 2 = trigger). Changes go out as
 * onHabitAction(action, word), with "word→target" for the paired lists.
 */
@Composable
fun OcrFrequentEditScreen(
    frequent: List<String>,
    ignore: List<String>,
    trigger: List<String>,
    initialTab: Int,
    onHabitAction: (String, String) -> Unit,
    onBack: () -> Unit,
) {
    // remember has no key, so initialTab sets the tab only on first composition; a later,
    // different initialTab is ignored while the screen stays composed.
    var tab by remember { mutableIntStateOf(initialTab) }
    var word by remember { mutableStateOf("") }
    var target by remember { mutableStateOf("") }
    // Tab 0 maps to frequent, 1 to ignore, and any other value, including out-of-range ones, to
    // trigger; kind becomes the suffix of the action names.
    val list = when (tab) { 0 -> frequent; 1 -> ignore; else -> trigger }
    val kind = when (tab) { 0 -> "frequent"; 1 -> "ignore"; else -> "trigger" }
    Column(Modifier.fillMaxSize().background(NextGenColors.bgTop).statusBarsPadding().padding(16.dp).testTag("ocr_edit")) {
        TextButton(onClick = onBack) { Text("← 返回") }
        Row {
            listOf("常用筛选词", "忽略词", "识别触发词").forEachIndexed { i, label ->
                Text(label, fontWeight = if (i == tab) FontWeight.Bold else FontWeight.Normal,
                    color = if (i == tab) NextGenColors.primary else NextGenColors.textSecondary,
                    modifier = Modifier.clickable { tab = i }.padding(8.dp).testTag("ocr_tab_$i"))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(word, { word = it }, label = { Text("词") }, singleLine = true, modifier = Modifier.weight(1f).testTag("ocr_word"))
            // The target field appears on the frequent and trigger tabs only, because ignore
            // entries are single words. Typed text survives tab switches.
            if (tab != 1) {
                OutlinedTextField(target, { target = it }, label = { Text("对应") }, singleLine = true, modifier = Modifier.weight(1f).testTag("ocr_target"))
            }
            // A blank word sends nothing but still clears both fields. Otherwise both parts are
            // trimmed: word " a " with target "b" on tab 0 sends ("update_frequent", "a→b"), an
            // empty target gives "a→", and tab 1 sends ("update_ignore", "a").
            TextButton(onClick = {
                if (word.isNotBlank()) onHabitAction("update_$kind", if (tab == 1) word.trim() else "${word.trim()}→${target.trim()}")
                word = ""; target = ""
            }, modifier = Modifier.testTag("ocr_add")) { Text("添加") }
        }
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // Rows come straight from the list arguments, so an add or remove shows here only
            // after the caller passes updated lists; remove sends the entry exactly as displayed.
            list.forEach { w ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(w, modifier = Modifier.weight(1f))
                    TextButton(onClick = { onHabitAction("remove_$kind", w) }, modifier = Modifier.testTag("ocr_remove_$w")) { Text("删除") }
                }
            }
        }
    }
}
