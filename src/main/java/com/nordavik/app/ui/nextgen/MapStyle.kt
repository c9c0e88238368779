/*
 * Three map styles, each constructed with its own label string.
 */
package com.nordavik.app.ui.nextgen

enum class MapStyle(val label: String) { GRID("网格"), SPACE2D("星际"), UNIVERSE3D("3D宇宙") }
