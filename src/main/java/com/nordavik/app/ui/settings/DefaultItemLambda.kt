/*
 * A single shared function that maps every item, of any type, to null.
 */
package com.nordavik.app.ui.settings

object DefaultItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
