/*
 * Global search screen and its result row. SearchScreen gets a view model, collects its UI state
 * and keeps the keyword in one remembered state. The top-bar field, the retry action and the
 * result list all share that state, so they see the same text. The body shows exactly one of
 * spinner, error with retry, hint or result list, picked from the state. Each result row
 * highlights every case-insensitive keyword match and maps section keys to display names.
 */
package com.nordavik.app.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nordavik.app.data.model.SearchResult

/**
 * null and "company" share the company label, "chat" maps to the chat label, and unknown keys are
 * shown as they are.
 */
private fun sectionName(section: String?): String = when (section) {
    "company", null -> "公司"
    "personal" -> "个人"
    "chat" -> "聊天"
    else -> section
}

/**
 * 全局搜索：输入即搜（SearchViewModel 防抖 350ms），点结果回调 (date, section, index, text)。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(onBack: () -> Unit, onNavigateToResult: (String, String, Int, String) -> Unit) {
    // viewModel() scopes the instance to the enclosing ViewModelStoreOwner, so it survives
    // recomposition and configuration changes.
    val vm: SearchViewModel = viewModel()
    val state = vm.uiState.collectAsState()
    val keyword = remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { SearchFieldLambda(keyword, vm)() },
                navigationIcon = { SearchBackButtonLambda(onBack)() },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            val s = state.value
            // Order matters: the spinner and the error replace the list only when there are no
            // results, so a new or failed search keeps older results visible. The hint shows until
            // the first search has run.
            when {
                s.isSearching && s.results.isEmpty() -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                s.error != null && s.results.isEmpty() -> Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("❌ ${s.error}", color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(12.dp))
                    // Retry gets the shared keyword state, so it repeats the search with the text
                    // currently in the field.
                    Button(onClick = SearchRetryLambda(vm, keyword), content = SearchScreenSlots.retryLabel)
                }
                !s.searched -> Text(
                    "输入关键词，搜索所有日期的工作记录",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = SearchLazyColumnLambda(state, onNavigateToResult, keyword),
                )
            }
        }
    }
}

/** 一条搜索结果：日期徽标、分区、命中的文字（关键词加粗）与详情摘要。 */
@Composable
fun SearchResultRow(result: SearchResult, keyword: String, onClick: () -> Unit) {
    // Matching uses the trimmed keyword, and an empty one skips the loop and shows the text
    // unstyled. Example: text "Plan plan" with keyword "plan" finds index 0 and bolds "Plan", then
    // resumes at 4. It finds index 5, bolds "plan" and appends the empty tail.
    val kw = keyword.trim()
    val text = result.text ?: ""
    val highlighted = buildAnnotatedString {
        var start = 0
        while (kw.isNotEmpty()) {
            val i = text.indexOf(kw, start, ignoreCase = true)
            if (i < 0) break
            append(text.substring(start, i))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)) {
                append(text.substring(i, i + kw.length))
            }
            // Resuming after the whole match keeps matches from overlapping: "aaa" with keyword
            // "aa" bolds only the first two characters.
            start = i + kw.length
        }
        append(text.substring(start))
    }
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    content = { SearchResultRowDateLambda(result)() },
                )
                Spacer(Modifier.padding(4.dp))
                Text(sectionName(result.section), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.height(6.dp))
            Text(highlighted, fontSize = 14.sp)
            // The detail line is left out when null or blank, and otherwise cut to two lines with
            // an ellipsis.
            if (!result.detail.isNullOrBlank()) {
                Text(
                    result.detail ?: "", fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
