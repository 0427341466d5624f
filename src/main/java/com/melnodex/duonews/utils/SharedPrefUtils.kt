/*
 * Reads and writes string and long preferences in the private duo_news file, fetching the file
 * from App.instance on each access.
 */
package com.melnodex.duonews.utils

import android.content.Context
import android.content.SharedPreferences
import com.melnodex.duonews.App

/**
 * The app's preferences, in one file.
 */
object SharedPrefUtils {

    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("duo_news", Context.MODE_PRIVATE)

    fun loadPrefString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    fun savePrefString(key: String, value: String) {
        // apply writes to disk in the background; later reads in the process see the new value at
        // once.
        prefs.edit().putString(key, value).apply()
    }

    fun loadPrefLong(key: String, default: Long = 0L): Long = prefs.getLong(key, default)

    fun savePrefLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }
}
