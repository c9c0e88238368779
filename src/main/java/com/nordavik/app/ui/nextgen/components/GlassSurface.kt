/*
 * Draws a rounded, shadowed card and lays caller content out in a Box inside it. Alias parameters
 * are first resolved against the primary ones. Then the theme background picks night or day colors
 * for fill, border and highlight. The modifier chain stacks, in order: shadow, clip, three
 * background brushes (base fill, optional accent glow, corner highlight), a border and optional
 * click handling. Padding is added after that chain, so it insets the content without shrinking
 * the painted card.
 */
package com.nordavik.app.ui.nextgen.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens

@Composable
fun GlassSurface(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = NextGenDimens.radiusLg,
    elevation: Dp = 12.dp,
    accentColor: Color? = null,
    onClick: (() -> Unit)? = null,
    // Other names the screens pass: radius = cornerRadius; blur, blurRadius, shadowDp = elevation;
    // tint, glow, baseColor, shadowColor = accentColor; rimColor, borderColor = the border; padding inside.
    radius: Dp? = null, blur: Dp? = null, blurRadius: Dp? = null, shadowDp: Dp? = null, tint: Color? = null, glow: Color? = null,
    baseColor: Color? = null, shadowColor: Color? = null, rimColor: Color? = null, borderColor: Color? = null, padding: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // An alias wins over the primary parameter, so radius = 8.dp with cornerRadius = 20.dp gives
    // 8.dp.
    val cornerRadius = radius ?: cornerRadius
    // The first non-null of blur, blurRadius and shadowDp is used, so blur = 4.dp beats shadowDp =
    // 20.dp.
    val elevation = blur ?: blurRadius ?: shadowDp ?: elevation
    // A null result gives the neutral black shadow and a transparent glow layer below.
    val accentColor = tint ?: glow ?: baseColor ?: shadowColor ?: accentColor
    // Night theme is detected by the scheme's background matching the night background color
    val isNight = MaterialTheme.colorScheme.background == NextGenColors.nightBg
    // Any scheme whose background differs from nightBg, including custom ones, gets the day
    // colors.
    val cardBg = if (isNight) NextGenColors.nightCard else NextGenColors.glassCard
    // An explicit rimColor or borderColor overrides the theme-derived border.
    val borderClr = rimColor ?: borderColor ?: if (isNight) NextGenColors.nightBorder else NextGenColors.glassBorder
    val highlight = if (isNight) {
        // The highlight fades to transparent over a fixed 320px diagonal from the top-left corner,
        // so on large cards it covers only that corner.
        Color.White.copy(alpha = 0.07f)
    } else {
        NextGenColors.glassHighlight
    }

    // The clip comes after the shadow, so the shadow itself is not cut off. Each later background
    // paints over the earlier ones.
    val base = modifier
        .shadow(
            elevation = elevation,
            shape = RoundedCornerShape(cornerRadius),
            ambientColor = accentColor?.copy(alpha = 0.1f) ?: Color.Black.copy(alpha = 0.08f),
            spotColor = accentColor?.copy(alpha = 0.14f) ?: Color.Black.copy(alpha = 0.1f),
        )
        .clip(RoundedCornerShape(cornerRadius))
        .background(
            when (accentColor) {
                // With no accent, the fill fades vertically to 92% alpha. With an accent, it fades
                // diagonally to 90%.
                null -> Brush.verticalGradient(
                    listOf(
                        cardBg,
                        cardBg.copy(alpha = 0.92f),
                    ),
                )

                else -> Brush.linearGradient(
                    listOf(
                        cardBg,
                        cardBg.copy(alpha = 0.9f),
                    ),
                )
            },
        )
        .background(
            when (accentColor) {
                // The transparent pair paints nothing when there is no accent. Otherwise a 10%
                // accent tint fades out over a 700px radius from the center.
                null -> Brush.linearGradient(
                    colors = listOf(Color.Transparent, Color.Transparent),
                )

                else -> Brush.radialGradient(
                    colors = listOf(
                        accentColor.copy(alpha = 0.1f),
                        Color.Transparent,
                    ),
                    radius = 700f,
                )
            },
        )
        .background(
            brush = Brush.linearGradient(
                colors = listOf(highlight, Color.Transparent),
                start = Offset.Zero,
                end = Offset(320f, 320f),
            ),
        )
        .border(1.dp, borderClr, RoundedCornerShape(cornerRadius))
        .let { mod -> if (onClick != null) mod.clickable { onClick() } else mod }

    // Padding sits inside the border and click area, so it insets only the content, which starts
    // at the top-start corner.
    Box(
        modifier = base.padding(padding),
        contentAlignment = Alignment.TopStart,
        content = content,
    )
}
