/*
 * A private no-op callback that accepts preview item maps and ignores them.
 */
package com.nordavik.app.ui.nextgen

private val EmptyMediaPreviewCallback: (List<Map<String, String>>) -> Unit = {}
