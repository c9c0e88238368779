/*
 * Renders a small markdown dialect as Compose UI. MarkdownText splits the text into lines,
 * optionally first breaking long single-line text into paragraphs with smartParagraphs, and passes
 * each non-blank line to RenderLine. RenderLine picks one block form per line (image thumbnail,
 * audio bubble, heading, bullet, numbered item or plain text) and builds the line's inline styling
 * with parseInlineMarkdown. Images and audio both load from backend /media/ URLs with the current
 * login token attached: images go through the shared authImageLoader, and audio goes through a
 * MediaPlayer that each bubble keeps in composition state and releases on dispose.
 */
package com.nordavik.app.ui.components

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import com.nordavik.app.WorkCalendarApp
import com.nordavik.app.data.api.ApiClient
import java.util.HashMap
import okhttp3.OkHttpClient

object MarkdownParser {

    /** Image loader shared by all rendered images; it sends the login token with the backend's /media/ files. */
    internal val authImageLoader: ImageLoader by lazy {
        // The loader is built on first access, so appContext must already be set by then or the !!
        // throws.
        ImageLoader.Builder(WorkCalendarApp.appContext!!)
            .okHttpClient {
                // The token is read on every request rather than captured once, so a later login
                // or logout takes effect without rebuilding the loader; requests outside the
                // /media/ prefix, or made with no token, pass through unchanged.
                OkHttpClient.Builder().addInterceptor { chain ->
                    val req = chain.request()
                    val token = ApiClient.getAuthToken()
                    chain.proceed(
                        if (token.isNullOrEmpty() || !req.url.toString().startsWith(ApiClient.baseUrl.trimEnd('/') + "/media/")) req
                        else req.newBuilder().header("Authorization", "Bearer $token").build()
                    )
                }.build()
            }
            .build()
    }

    @Composable
    fun MarkdownText(
        text: String,
        modifier: Modifier = Modifier,
        baseStyle: TextStyle = MaterialTheme.typography.bodyMedium,
        heading3Style: TextStyle = MaterialTheme.typography.bodyMedium.copy(
            color = MaterialTheme.colorScheme.primary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        ),
        heading2Style: TextStyle = MaterialTheme.typography.bodyMedium.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        ),
        heading1Style: TextStyle = MaterialTheme.typography.titleMedium,
        bulletColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
        autoParagraph: Boolean = false,
        selectable: Boolean = false,
    ) {
        // The recursive call leaves selectable at its default of false, so the wrapping happens
        // exactly once and all lines share one selection area.
        if (selectable) {
            SelectionContainer { MarkdownText(text, modifier, baseStyle, heading3Style, heading2Style, heading1Style, bulletColor, autoParagraph) }
            return
        }
        // Blank lines become 4dp spacers, except a blank last element, so a trailing newline adds
        // no gap; e.g. "a\n\nb" splits to ["a", "", "b"] and renders a, spacer, b, while "a\n"
        // renders only a.
        val lines = (if (autoParagraph) smartParagraphs(text) else text).split("\n")
        Column(modifier = modifier) {
            lines.forEachIndexed { index, line ->
                if (line.isBlank() && index < lines.size - 1) {
                    Spacer(modifier = Modifier.height(4.dp))
                } else if (!line.isBlank()) {
                    // Leading whitespace is stripped so that indented markers such as "  - item"
                    // still match; trailing whitespace is kept.
                    RenderLine(line.trimStart(), baseStyle, heading1Style, heading2Style, heading3Style, bulletColor)
                }
            }
        }
    }

    @Composable
    private fun RenderLine(
        s: String,
        baseStyle: TextStyle,
        heading1Style: TextStyle,
        heading2Style: TextStyle,
        heading3Style: TextStyle,
        bulletColor: Color
    ) {
        // This match is computed up front but only used by the numbered-list branch, after the
        // image, audio, heading and bullet checks have all failed.
        val orderedMatch = Regex("^(\\d+)\\.\\s+").find(s)

        // The image must open the line and point to an http(s) URL or a backend /media/ path; any
        // text after the closing parenthesis is not rendered.
        val imgRegex = Regex("""^!\[([^\]]*)\]\(((?:https?://|/media/)[^)\s]+)\)""")
        val imgMatch = imgRegex.find(s.trimEnd())
        if (imgMatch != null) {
            var imgUrl = imgMatch.groupValues[2]
            // Relative /media/ paths are made absolute against the API base URL, which also lets
            // the loader's interceptor recognise them and add the token.
            if (imgUrl.startsWith("/")) imgUrl = ApiClient.baseUrl.trimEnd('/') + imgUrl
            val expanded = remember { mutableStateOf(false) }
            val context = WorkCalendarApp.appContext!!
            // The thumbnail request is decoded at a size of 480 with FIT scaling, which keeps
            // memory low for the 120dp-wide preview.
            val imgRequest = coil.request.ImageRequest.Builder(context)
                .data(imgUrl)
                .size(480)
                .scale(Scale.FIT)
                .build()
            val altText = imgMatch.groupValues[1].ifBlank { "" }
            AsyncImage(
                model = imgRequest,
                contentDescription = altText,
                imageLoader = authImageLoader,
                modifier = Modifier
                    .width(120.dp)
                    .heightIn(max = 160.dp)
                    .padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { expanded.value = !expanded.value },
                contentScale = ContentScale.Fit,
            )
            // Tapping the thumbnail toggles this flag; the dialog's dismissal resets it, and the
            // enlarged copy is requested without an explicit size.
            if (expanded.value) {
                val fullRequest = coil.request.ImageRequest.Builder(context)
                    .data(imgUrl)
                    .scale(Scale.FIT)
                    .build()
                Dialog(
                    onDismissRequest = { expanded.value = false },
                ) {
                    AsyncImage(
                        model = fullRequest,
                        contentDescription = "放大查看",
                        imageLoader = authImageLoader,
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
            return
        }

        // ── 音频消息气泡 ──
        val audioRegex = Regex("""^\[([^\]]*)\]\((/media/[^)\s]+)\)""")
        // Any line that opens with a link to a /media/ path becomes an audio bubble; links to
        // other URLs fall through to inline link styling, and image lines have already returned
        // above.
        val audioMatch = audioRegex.find(s)
        if (audioMatch != null) {
            val audioUrl = ApiClient.baseUrl.trimEnd('/') + audioMatch.groupValues[2]
            val audioLabel = audioMatch.groupValues[1].ifBlank { "" }
            val isPlaying = remember { mutableStateOf(false) }
            // The player lives in remembered state, so it survives recomposition and is created
            // lazily on the first tap rather than when the bubble is first shown.
            val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
            // The player (and its stream) is released when the bubble leaves the composition.
            DisposableEffect(Unit) { onDispose { mediaPlayer.value?.release() } }

            // Pauses a running player, restarts an existing one, or creates and prepares a new one.
            // A tap while it still prepares (flagged playing, not yet started) is ignored: the
            // prepared listener starts it.
            fun togglePlay(
                playerState: MutableState<MediaPlayer?>,
                playingState: MutableState<Boolean>,
                url: String,
            ) {
                val player = playerState.value
                // A paused player reaches the restart branch on the next tap, so playback begins
                // again from the start rather than resuming.
                if (player != null && player.isPlaying) {
                    player.pause()
                    playingState.value = false
                } else {
                    if (player != null) {
                        // A freshly created player is flagged as playing while it is still
                        // preparing, so this early return stops a second tap from calling start on
                        // an unprepared player.
                        if (playingState.value) return
                        player.seekTo(0)
                        player.start()
                    } else {
                        val mp = MediaPlayer()
                        try {
                            mp.setAudioAttributes(
                                AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build()
                            )
                            val httpHeaders = HashMap<String, String>()
                            val token = ApiClient.getAuthToken()
                            if (!token.isNullOrEmpty()) {
                                httpHeaders["Authorization"] = "Bearer $token"
                            }
                            // The token is sent as a request header on the stream, matching what
                            // the image loader does for /media/ files.
                            mp.setDataSource(WorkCalendarApp.appContext!!, Uri.parse(url), httpHeaders)
                            mp.prepareAsync()
                            mp.setOnPreparedListener { it.start() }
                            mp.setOnCompletionListener {
                                playingState.value = false
                            }
                            mp.setOnErrorListener { _, _, _ ->
                                playingState.value = false
                                true
                            }
                        } catch (e: Exception) {
                            playingState.value = false
                            mp.release()
                            return
                        }
                        playerState.value = mp
                    }
                    playingState.value = true
                }
            }

            // Clipping and background come before clickable, and the inner padding after it, so
            // the ripple and tap target cover the whole bubble.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f))
                    .clickable { togglePlay(mediaPlayer, isPlaying, audioUrl) }
                    .padding(horizontal = 10.dp, vertical = 8.dp)
            ) {
                Text(
                    text = if (isPlaying.value) "" else "",
                    fontSize = 16.sp,
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The weight makes the label take all the width left over and ellipsize to one
                // line, which pins the trailing text to the right edge.
                Text(
                    text = audioLabel,
                    style = baseStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = if (isPlaying.value) "" else "",
                    style = baseStyle.copy(fontSize = (baseStyle.fontSize.value - 2).sp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            return
        }

        when {
            // Heading text is parsed with baseStyle, so inline code sizes follow the body font
            // while the heading style sets the line's overall look.
            s.startsWith("### ") -> {
                Text(
                    text = parseInlineMarkdown(s.removePrefix("### ").trimStart(), baseStyle),
                    style = heading3Style,
                    modifier = Modifier.padding(vertical = 2.dp),
                )
            }
            s.startsWith("## ") -> {
                Text(
                    text = parseInlineMarkdown(s.removePrefix("## ").trimStart(), baseStyle),
                    style = heading2Style,
                    modifier = Modifier.padding(vertical = 3.dp),
                )
            }
            s.startsWith("# ") -> {
                Text(
                    text = parseInlineMarkdown(s.removePrefix("# ").trimStart(), baseStyle),
                    style = heading1Style,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
            // Only "- " starts a bullet; the marker is stripped and the rest is indented beside a
            // separate bullet glyph in bulletColor.
            s.startsWith("- ") -> {
                val text = s.removePrefix("- ")
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(start = 4.dp),
                ) {
                    Text("", style = baseStyle, color = bulletColor, modifier = Modifier.padding(end = 6.dp))
                    Text(parseInlineMarkdown(text, baseStyle), style = baseStyle)
                }
            }
            // The number is re-emitted with a single space, so "3.   Buy milk" renders as "3. Buy
            // milk"; the number itself also goes through inline parsing.
            orderedMatch != null -> {
                Text(
                    text = parseInlineMarkdown(
                        orderedMatch.groupValues[1] + ". " + s.removePrefix(orderedMatch.value),
                        baseStyle
                    ),
                    style = baseStyle,
                    modifier = Modifier.padding(start = 4.dp),
                )
            }
            else -> {
                Text(parseInlineMarkdown(s, baseStyle), style = baseStyle)
            }
        }
    }

    /**
     * Breaks a long single-line message into blank-line-separated paragraphs so that MarkdownText
     * shows a spacer between them. Text that is empty, already multi-line, matches the first
     * pattern, or is shorter than 30 characters comes back as it was.
     */
    fun smartParagraphs(text: String): String {
        if (text.isEmpty()) return text
        if (text.contains("\n")) return text
        if (Regex("").containsMatchIn(text)) return text
        if (text.length < 30) return text
        val parts = Regex("").split(text)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        // Parts are trimmed and empty ones are dropped; if only one part remains, the original
        // text is returned unchanged.
        return if (parts.size > 1) parts.joinToString("\n\n") else text
    }

    /**
     * Builds inline styling in one left-to-right pass over the text. Each span's content is
     * appended verbatim, so markers inside a span are not nested; an opening marker with no closer
     * is emitted as literal text and scanning continues past it.
     */
    fun parseInlineMarkdown(text: String, baseStyle: TextStyle): AnnotatedString = buildAnnotatedString {
        var i = 0
        while (i < text.length) {
            // The i + 3 guard requires at least four characters from i; for "~~a~~", end is 3, "a"
            // is struck through and i jumps to 5. Nearer the end, the tildes drop through to plain
            // text.
            if (i + 3 < text.length && text[i] == '~' && text[i + 1] == '~') {
                // ~~strikethrough~~
                val end = text.indexOf("~~", i + 2)
                // The search starts at i + 2, so any hit satisfies end > i; an empty pair such as
                // "~~~~" yields an empty span.
                if (end > i) {
                    withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                        append(text.substring(i + 2, end))
                    }
                    i = end + 2
                } else {
                    append("~~")
                    i += 2
                }
            } else if (i + 3 < text.length && text[i] == '*' && text[i + 1] == '*') {
                // **bold**
                val end = text.indexOf("**", i + 2)
                if (end > i) {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(text.substring(i + 2, end))
                    }
                    i = end + 2
                } else {
                    append("**")
                    i += 2
                }
            } else if ((text[i] == '*' || text[i] == '_') && i + 1 < text.length && text[i + 1] != text[i]) {
                // *italic* or _italic_
                val marker = text[i]
                val end = text.indexOf(marker, i + 1)
                if (end > i + 1) {
                    withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                        append(text.substring(i + 1, end))
                    }
                    i = end + 1
                } else {
                    append(marker)
                    i += 1
                }
            } else if (text[i] == '\\' && i + 1 < text.length && (text[i + 1] == '*' || text[i + 1] == '~')) {
                // A backslash before '*' or '~' keeps that character as text.
                append(text[i + 1])
                i += 2
            } else if (text[i] == '`') {
                // `inline code`
                val end = text.indexOf('`', i + 1)
                if (end > i) {
                    withStyle(
                        SpanStyle(
                            fontSize = (baseStyle.fontSize.value - 1).sp,
                            fontFamily = FontFamily.Monospace,
                            background = Color(0x22000000),
                        )
                    ) {
                        append(text.substring(i + 1, end))
                    }
                    i = end + 1
                } else {
                    append('`')
                    i += 1
                }
            } else if (i + 4 < text.length && text[i] == '[' && text[i + 1] == '[' && text.startsWith("", i)) {
                // Colored text: hex color between the opening tag and "]]"
                val close = text.indexOf("]]", i)
                if (close > i) {
                    // The color text runs from offset i + 4 up to the "]]", and the content
                    // follows the brackets.
                    val hex = text.substring(i + 4, close)
                    val contentStart = close + 2
                    val contentEnd = text.indexOf("", contentStart)
                    if (contentEnd > close) {
                        var color = Color(0xFF000000)
                        try {
                            // parseColor throws on an unrecognised string; the empty catch then
                            // keeps the color set on the line above.
                            color = Color(android.graphics.Color.parseColor("#$hex"))
                        } catch (e: Exception) {
                        }
                        withStyle(SpanStyle(color = color)) {
                            append(text.substring(contentStart, contentEnd))
                        }
                        i = contentEnd + 6
                        continue
                    }
                }
                // When the tag is incomplete, only the '[' is emitted and scanning resumes at the
                // next character, so the rest is parsed normally.
                append(text[i])
                i += 1
            } else if (text[i] == '[' && text.indexOf(']', i) > i) {
                // [label](url)
                val closeBracket = text.indexOf(']', i)
                val openParen = closeBracket + 1
                if (openParen < text.length && text[openParen] == '(') {
                    val closeParen = text.indexOf(')', openParen)
                    if (closeParen > openParen) {
                        val label = text.substring(i + 1, closeBracket)
                        withStyle(
                            SpanStyle(
                                color = Color(0xFF1A73E8),
                                textDecoration = TextDecoration.Underline,
                            )
                        ) {
                            append(label)
                        }
                        i = closeParen + 1
                    } else {
                        // A '[' with no matching "](…)" is kept as literal text, and scanning
                        // continues one character later.
                        append('[')
                        i += 1
                    }
                } else {
                    append('[')
                    i += 1
                }
            } else {
                append(text[i])
                i += 1
            }
        }
    }
}
