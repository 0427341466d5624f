package com.melnodex.duonews.bean

/**
 * A news category: key is the API's category, name its tab title; city is set on the local one
 * and not saved, so the current_city preference stays the one source after a restart.
 */
class CategoryBean(val key: String, val name: String) {
    @Transient
    var city: String? = null
}
