/*
 * Picks a Material 3 colour scheme from the `AppTheme` value and wraps `content` in it. Roles a
 * scheme does not set keep the light or dark scheme's library defaults.
 */
package com.nordavik.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's Material theme: one colour scheme for each [AppTheme]. */
@Composable
fun WorkCalendarTheme(appTheme: AppTheme = AppTheme.CLASSIC, content: @Composable () -> Unit) {
    // A `when` expression with no `else` must cover every `AppTheme` constant; `DARK_TERMINAL` is
    // the one dark scheme.
    val colors = when (appTheme) {
        AppTheme.CLASSIC -> lightColorScheme(primary = Color(0xFF1976D2), secondary = Color(0xFF26A69A))
        AppTheme.LIGHT_TEAL -> lightColorScheme(
            primary = Color(0xFF00796B), secondary = Color(0xFF4DB6AC), background = Color(0xFFF3F8F7), surface = Color(0xFFFAFDFC)
        )
        AppTheme.DARK_TERMINAL -> darkColorScheme(
            primary = Color(0xFF4CE07A), secondary = Color(0xFF8BC34A), background = Color(0xFF0F1410), surface = Color(0xFF172019)
        )
        AppTheme.WARM_NOTEBOOK -> lightColorScheme(
            primary = Color(0xFF8D5524), secondary = Color(0xFFC68642), background = Color(0xFFFFF8EC), surface = Color(0xFFFFFBF3)
        )
        AppTheme.PLAYFUL -> lightColorScheme(
            primary = Color(0xFFE91E63), secondary = Color(0xFFFF9800), tertiary = Color(0xFF7C4DFF)
        )
    }
    MaterialTheme(colorScheme = colors, content = content)
}
