package com.melnodex.duonews.city

import com.melnodex.duonews.bean.CategoryBean

/**
 * Takes name before key, but passes key first to CategoryBean.
 */
private fun ArrayList<CategoryBean>.addCategory(name: String, key: String) {
    add(CategoryBean(key, name))
}

const val LOCAL_CATEGORY_KEY = "news_local"

const val VIDEO_CATEGORY_KEY = "video"

/**
 * The tabs shown until the user saves his own; the first one stays first.
 */
fun defaultMyCategories(): ArrayList<CategoryBean> = ArrayList<CategoryBean>().apply {
    addCategory("推荐", "__all__")
    addCategory("热点", "news_hot")
    addCategory("本地", LOCAL_CATEGORY_KEY)
    addCategory("视频", VIDEO_CATEGORY_KEY)
    addCategory("社会", "news_society")
    addCategory("科技", "news_tech")
}

/**
 * The categories offered in the editor to be added.
 */
fun defaultOtherCategories(): ArrayList<CategoryBean> = ArrayList<CategoryBean>().apply {
    addCategory("娱乐", "news_entertainment")
    addCategory("体育", "news_sports")
    addCategory("财经", "news_finance")
    addCategory("军事", "news_military")
}
