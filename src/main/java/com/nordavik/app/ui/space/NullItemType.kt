/*
 * Ignores its argument and always returns null.
 */
package com.nordavik.app.ui.space

private object NullItemType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
