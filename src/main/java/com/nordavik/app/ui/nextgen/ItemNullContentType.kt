package com.nordavik.app.ui.nextgen

/** Item has no reuse type. */
object ItemNullContentType : (Any?) -> Nothing? {
    /**
     * Every item returns the same null type, regardless of its value.
     */
    override fun invoke(@Suppress("unused") unused: Any?): Nothing? = null
}
