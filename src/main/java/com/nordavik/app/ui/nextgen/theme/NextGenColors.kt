/*
 * Holds the fixed colour tokens for the light and night looks as ARGB literals, where the leading
 * byte is alpha. Theme code reads the PascalCase values to build Material schemes and accent
 * gradients. Screens read the lowerCamel getters, which return the very same values.
 */
package com.nordavik.app.ui.nextgen.theme

import androidx.compose.ui.graphics.Color

/** 颜色 token */
object NextGenColors {
    // 品牌色
    val Primary = Color(0xFF14B8A6)
    val PrimaryDeep = Color(0xFF0D9488)
    val PrimarySoft = Color(0xFF99F6E4)
    val PrimaryOn = Color(0xFFFFFFFF)

    // 辅助色
    val DoneColor = Color(0xFF10B981)
    val MutedText = Color(0xFF8A94A6)
    val SubtleLine = Color(0xFFEDEDF0)

    // 浅色底：#FAFAF8 → #EAF6F3
    val BgTop = Color(0xFFFAFAF8)
    val BgBottom = Color(0xFFEAF6F3)
    val TextPrimary = Color(0xFF1A232E)
    val TextSecondary = Color(0xFF6B7686)
    val GlassCard = Color(0xE6FFFFFF) // rgba(255,255,255,0.9)
    val GlassDim = Color(0x8AFFFFFF)
    // 黑色透明描边
    val GlassBorder = Color(0xFF000000).copy(alpha = 0.06f)
    val GlassHighlight = Color(0x66FFFFFF)

    // 夜间底：#0E1620 → #16202E
    val NightBg = Color(0xFF0E1620)
    val NightBgSoft = Color(0xFF16202E)
    /**
     * The same base colour is kept at 60% opacity here, so cards let the night background show
     * through. nightSurface below is its opaque form.
     */
    val NightCard = Color(0xFF1B2634).copy(alpha = 0.6f)
    val NightText = Color(0xFFE7EDF4)
    val NightMuted = Color(0xFF8A99AC)
    val NightBorder = Color(0x33FFFFFF)

    // lowerCamel names used by the screens (own JVM names: the getters would clash with the PascalCase ones)
    @get:JvmName("primaryToken") val primary get() = Primary
    @get:JvmName("primaryDeepToken") val primaryDeep get() = PrimaryDeep
    @get:JvmName("primarySoftToken") val primarySoft get() = PrimarySoft
    @get:JvmName("doneColorToken") val doneColor get() = DoneColor
    @get:JvmName("subtleLineToken") val subtleLine get() = SubtleLine
    @get:JvmName("bgTopToken") val bgTop get() = BgTop
    @get:JvmName("bgBottomToken") val bgBottom get() = BgBottom
    @get:JvmName("textPrimaryToken") val textPrimary get() = TextPrimary
    @get:JvmName("textSecondaryToken") val textSecondary get() = TextSecondary
    @get:JvmName("glassCardToken") val glassCard get() = GlassCard
    @get:JvmName("glassBorderToken") val glassBorder get() = GlassBorder
    @get:JvmName("glassHighlightToken") val glassHighlight get() = GlassHighlight
    @get:JvmName("nightBgToken") val nightBg get() = NightBg
    @get:JvmName("nightBgSoftToken") val nightBgSoft get() = NightBgSoft
    @get:JvmName("nightCardToken") val nightCard get() = NightCard
    @get:JvmName("nightTextToken") val nightText get() = NightText
    @get:JvmName("nightMutedToken") val nightMuted get() = NightMuted
    @get:JvmName("nightBorderToken") val nightBorder get() = NightBorder
    val nightSurface = Color(0xFF1B2634)
    /**
     * A stored field set once from GlassCard when the object is created, unlike the getter aliases
     * above.
     */
    val bgCard = GlassCard
}
