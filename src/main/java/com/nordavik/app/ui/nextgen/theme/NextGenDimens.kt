/*
 * Defines the spacing, corner-radius and component-size tokens in dp. The spacing scale steps by 4
 * dp, and the lowerCamel getters give screens the same values as the PascalCase fields.
 */
package com.nordavik.app.ui.nextgen.theme

import androidx.compose.ui.unit.dp

object NextGenDimens {
    val Sp0 = 0.dp
    val Sp1 = 4.dp
    val Sp2 = 8.dp
    val Sp3 = 12.dp
    val Sp4 = 16.dp
    val Sp5 = 20.dp
    val Sp6 = 24.dp
    val Sp8 = 32.dp

    val RadiusSm = 10.dp
    val RadiusMd = 16.dp
    val RadiusLg = 24.dp
    val RadiusFab = 28.dp

    val NodeSize = 12.dp
    val NodeGlow = 44.dp
    val FabSize = 52.dp
    val RailWidth = 34.dp
    val PageMargin = 20.dp

    // lowerCamel names used by the screens (own JVM names: the getters would clash with the PascalCase ones)
    @get:JvmName("sp1Token") val sp1 get() = Sp1
    @get:JvmName("sp2Token") val sp2 get() = Sp2
    @get:JvmName("sp3Token") val sp3 get() = Sp3
    @get:JvmName("sp4Token") val sp4 get() = Sp4
    @get:JvmName("sp8Token") val sp8 get() = Sp8
    @get:JvmName("radiusSmToken") val radiusSm get() = RadiusSm
    @get:JvmName("radiusMdToken") val radiusMd get() = RadiusMd
    @get:JvmName("radiusLgToken") val radiusLg get() = RadiusLg
    @get:JvmName("nodeSizeToken") val nodeSize get() = NodeSize
    @get:JvmName("fabSizeToken") val fabSize get() = FabSize
    @get:JvmName("pageMarginToken") val pageMargin get() = PageMargin
    val radiusFull = 999.dp
    val elevationCard = 2.dp
}
