/*
 * Predicate that keeps only regular files; directories and nonexistent paths return false.
 */
package com.nordavik.app.ui.nextgen

import java.io.File

private val dirSizeIsFileFilter: (File) -> Boolean = { it.isFile }
