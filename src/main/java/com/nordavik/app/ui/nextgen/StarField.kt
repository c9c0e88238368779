/*
 * Generates star points from a fixed seed, so every call with the same count gives the same
 * layout.
 */
package com.nordavik.app.ui.nextgen

import kotlin.random.Random

internal object StarField {
	private const val SEED = 20260412L

	/**
	 * Positions fall in the range 0 to 1, size runs from 0.6 to 2.6, alpha runs from 0.10 to 0.88,
	 * and every fifth star, starting at index 0, is tinted.
	 */
	fun generate(count: Int = 165): List<StarPoint> {
		val r = Random(SEED)
		return List(count) {
			StarPoint(
				nx = r.nextFloat(),
				ny = r.nextFloat(),
				sizeDp = 0.6f + r.nextFloat() * 2.0f,
				alpha = 0.10f + r.nextFloat() * 0.78f,
				tinted = it % 5 == 0,
			)
		}
	}
}
