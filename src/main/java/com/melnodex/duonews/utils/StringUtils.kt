/*
 * One null-or-empty check for a string; whitespace counts as content.
 */
package com.melnodex.duonews.utils

object StringUtils {
    fun isNullOrEmpty(text: String?): Boolean = text == null || text.isEmpty()
}
