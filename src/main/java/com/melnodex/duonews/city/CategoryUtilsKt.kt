package com.melnodex.duonews.city

import com.melnodex.duonews.bean.CategoryBean

/**
 * Takes name before key, but passes key first to CategoryBean.
 */
private fun ArrayList<CategoryBean>.addCategory(name: String, key: String) {
    add(CategoryBean(key, name))
}
