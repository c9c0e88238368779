/*
 * Builds the app's Material theme from the colour tokens and exposes accent-specific colours.
 * NextGenTheme picks the light or night scheme from darkTheme and publishes the chosen accent
 * through LocalNextGenAccent. The Material scheme itself is the same teal one for every accent.
 * Components that want accent colours read the local and call bgPair or primary with the same dark
 * flag.
 */
package com.nordavik.app.ui.nextgen.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** 当前 accent，供组件读取渐变起色 */
val LocalNextGenAccent = staticCompositionLocalOf { NextGenAccent.TEAL }

/**
 * In the light scheme, the surface is the translucent GlassCard, and the primary container pairs
 * PrimarySoft with PrimaryDeep text.
 */
private val MorningScheme = lightColorScheme(
    primary = NextGenColors.Primary,
    onPrimary = Color.White,
    primaryContainer = NextGenColors.PrimarySoft,
    onPrimaryContainer = NextGenColors.PrimaryDeep,
    secondary = NextGenColors.PrimaryDeep,
    onSecondary = Color.White,
    background = NextGenColors.BgTop,
    onBackground = NextGenColors.TextPrimary,
    surface = NextGenColors.GlassCard,
    onSurface = NextGenColors.TextPrimary,
    surfaceVariant = NextGenColors.BgBottom,
    onSurfaceVariant = NextGenColors.TextSecondary,
    outline = NextGenColors.SubtleLine,
    outlineVariant = NextGenColors.GlassBorder
)

/**
 * The night scheme reverses the container pair, putting PrimaryDeep behind PrimarySoft text, and
 * uses NightBorder for both outlines.
 */
private val NightScheme = darkColorScheme(
    primary = NextGenColors.Primary,
    onPrimary = Color(0xFF06211D),
    primaryContainer = NextGenColors.PrimaryDeep,
    onPrimaryContainer = NextGenColors.PrimarySoft,
    secondary = NextGenColors.PrimaryDeep,
    onSecondary = Color.White,
    background = NextGenColors.NightBg,
    onBackground = NextGenColors.NightText,
    surface = NextGenColors.NightCard,
    onSurface = NextGenColors.NightText,
    surfaceVariant = NextGenColors.NightBgSoft,
    onSurfaceVariant = NextGenColors.NightMuted,
    outline = NextGenColors.NightBorder,
    outlineVariant = NextGenColors.NightBorder
)

/** 三种 accent 的背景渐变起止色 */
fun NextGenAccent.bgPair(dark: Boolean): Pair<Color, Color> = when (this) {
    // The first element is the start colour and the second the end. TEAL reuses the tokens, so
    // light TEAL gives BgTop to BgBottom.
    NextGenAccent.TEAL -> if (dark) NextGenColors.NightBg to NextGenColors.NightBgSoft
        else NextGenColors.BgTop to NextGenColors.BgBottom
    NextGenAccent.CORAL -> if (dark) Color(0xFF1E1410) to Color(0xFF2E1A10)
        else Color(0xFFFDF6F0) to Color(0xFFFBE7DA)
    NextGenAccent.VIOLET -> if (dark) Color(0xFF14101E) to Color(0xFF1F1430)
        else Color(0xFFF8F6FD) to Color(0xFFEAE2F8)
}

/** accent 的主色 */
fun NextGenAccent.primary(dark: Boolean): Color = when (this) {
    // TEAL ignores the dark flag and returns Primary in both modes.
    NextGenAccent.TEAL -> NextGenColors.Primary
    NextGenAccent.CORAL -> if (dark) Color(0xFFFFB199) else Color(0xFFE8590C)
    NextGenAccent.VIOLET -> if (dark) Color(0xFFC4B5FD) else Color(0xFF7C3AED)
}

@Composable
fun NextGenTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    accent: NextGenAccent = NextGenAccent.TEAL,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(LocalNextGenAccent provides accent) {
        // Typography and shapes are taken from the enclosing MaterialTheme, so only the colour
        // scheme is overridden here.
        MaterialTheme(
            colorScheme = if (darkTheme) NightScheme else MorningScheme,
            typography = MaterialTheme.typography,
            shapes = MaterialTheme.shapes,
            content = content
        )
    }
}
