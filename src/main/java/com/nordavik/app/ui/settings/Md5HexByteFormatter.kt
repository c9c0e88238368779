/*
 * Formats one byte as two lowercase hex digits, so 10 gives "0a" and -1 gives "ff".
 */
package com.nordavik.app.ui.settings

private object Md5HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence = "%02x".format(value)
}
