/*
 * Holds both category lists in one process-wide instance. init fills the lists from preferences,
 * or from the defaults when nothing is saved, and passes the local category to CityMgr. Callers
 * edit the returned lists in place, then call saveCategories to write both back as JSON. The lists
 * start empty, so init has to run before anything reads them.
 */
package com.melnodex.duonews.city

import com.melnodex.duonews.bean.CategoryBean
import com.melnodex.duonews.utils.SharedPrefUtils
import com.google.gson.Gson

/**
 * My categories (the tabs, in order) and the other categories, saved as JSON in preferences. The
 * lists handed out are the live ones, so every holder sees the edits.
 */
class CategoryHelper private constructor() {

    companion object {
        val instance: CategoryHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CategoryHelper() }
    }

    private val KEY_MY_CATEGORIES = "my_categories"

    private val KEY_OTHER_CATEGORIES = "other_categories"

    private val myCategories = ArrayList<CategoryBean>()

    private val otherCategories = ArrayList<CategoryBean>()

    fun init() {
        myCategories.clear()
        // An empty saved string counts as never saved, so the defaults are used.
        myCategories.addAll(loadCategories(KEY_MY_CATEGORIES) ?: defaultMyCategories())
        otherCategories.clear()
        otherCategories.addAll(loadCategories(KEY_OTHER_CATEGORIES) ?: defaultOtherCategories())
        (myCategories + otherCategories).firstOrNull { isLocalCategory(it.key) }?.let {
            CityMgr.instance.setLocalCategory(it)
        }
    }

    fun getCategories(): ArrayList<CategoryBean> = getMyCategories()

    fun getMyCategories(): ArrayList<CategoryBean> = myCategories

    fun getOtherCategories(): ArrayList<CategoryBean> = otherCategories

    fun saveCategories() {
        // Gson skips transient fields, so city is not written and the saved JSON has only key and
        // name.
        SharedPrefUtils.savePrefString(KEY_MY_CATEGORIES, Gson().toJson(myCategories))
        SharedPrefUtils.savePrefString(KEY_OTHER_CATEGORIES, Gson().toJson(otherCategories))
    }

    fun isLocalCategory(key: String): Boolean = key == LOCAL_CATEGORY_KEY

    fun isVideoCategory(key: String): Boolean = key == VIDEO_CATEGORY_KEY

    private fun loadCategories(key: String): List<CategoryBean>? {
        val json = SharedPrefUtils.loadPrefString(key)
        // Gson parses into an array, which is turned into a list that addAll accepts.
        return if (json.isEmpty()) null else Gson().fromJson(json, Array<CategoryBean>::class.java).toList()
    }
}
