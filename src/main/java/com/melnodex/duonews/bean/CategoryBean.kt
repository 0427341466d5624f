package com.melnodex.duonews.bean

/**
 * A news category: key is the API's category, name its tab title; city is set on the local one.
 */
class CategoryBean(val key: String, val name: String) {
    var city: String? = null
}
