/*
 * Defines the three assistant input modes (voice, image, paste), each carrying a Chinese label, an
 * emoji and a Material icon for display.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.ui.graphics.vector.ImageVector

enum class AiInputMode(val label: String, val emoji: String, val icon: ImageVector) {
    VOICE("语音", "🎤", Icons.Default.Mic),
    IMAGE("图片", "🖼", Icons.Default.Image),
    PASTE("粘贴", "📋", Icons.Default.ContentPaste),
}
