package com.nordavik.app.ui.search


/** items 的默认 contentType 函数，始终返回 null。 */
object SearchItemsNullContentType : Function1<Any?, Any?> {
    /**
     * Returning null gives every result row the same content type.
     */
    override fun invoke(it: Any?): Any? = null
}
