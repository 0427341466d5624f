/*
 * Keeps a table of search keywords in SQLite, one row per key, through a DBHelper built on first
 * use. The + operator re-adds a key so it becomes the newest entry, the - operator removes it, and
 * query returns every key newest first. Each method gets the writable database itself and closes
 * it before returning, so insert's nested hasKey and delete calls each open and close it in turn.
 */
package com.melnodex.duonews.db.dao

import android.content.ContentValues
import android.content.Context
import com.melnodex.duonews.db.DBHelper

class SearchDao constructor(val context: Context?) {

    /** -------------------------操作字段-----------------------------------**/
    operator fun plus(key: String) {
        // Adding a key that already exists moves it to the top of the history rather than
        // duplicating it.
        insert(key)
    }

    operator fun minus(key: String) {
        delete(key)
    }

    private val dbHelper: DBHelper by lazy {
        DBHelper(context)
    }

    /**
     * 插入一个词组
     *
     * @param key
     */
    private fun insert(key: String) {
        //先判断key是否已存在，存在先删除再插入
        if (hasKey(key)) {
            // Deleting first keeps keys unique and moves a repeated key to the end of the table;
            // with rows a, b, adding a again leaves b, a, which query shows as a, b.
            delete(key)
        }
        val db = dbHelper.writableDatabase
        if (db.isOpen) {
            val values = ContentValues()
            values.put("key", key)
            db.insert("search_history", null, values)
            db.close()
        }
    }

    /**
     * 删除一个词组
     *
     * @param key
     */
    private fun delete(key: String) {
        val db = dbHelper.writableDatabase
        if (db.isOpen) {
            db.delete(
                "search_history",
                "key = ?",
                arrayOf(key)
            )
            db.close()
        }
    }

    /**
     * 获取所有关键词
     *
     * @return list
     */
    fun query(): ArrayList<String> {
        val list = ArrayList<String>()
        val db = dbHelper.writableDatabase
        if (db.isOpen) {
            val cursor = db.query(
                "search_history",
                arrayOf("key"),
                null,
                null,
                null,
                null,
                null
            )
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("key")))
            }
            cursor.close()
            db.close()
        }
        // Rows are stored oldest first, so the keys come back newest first; an empty table or an
        // unopened database gives an empty list.
        list.reverse()
        return list
    }

    /**
     * 判断某个词是否已存在
     *
     * @param key
     *
     * @return true 表存在，false 表不存在
     */
    private fun hasKey(key: String): Boolean {
        val db = dbHelper.writableDatabase
        var has = false
        if (db.isOpen) {
            val cursor = db.query(
                "search_history",
                arrayOf("key"),
                "key = ?",
                arrayOf(key),
                null,
                null,
                null
            )
            // Any matching row, even more than one, counts as present.
            if (cursor.count > 0) {
                has = true
            }
            cursor.close()
            db.close()
        }
        return has
    }
}
