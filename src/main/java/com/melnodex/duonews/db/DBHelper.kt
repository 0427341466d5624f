package com.melnodex.duonews.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's database: table search_history keeps one searched key per row.
 */
class DBHelper(context: Context?) : SQLiteOpenHelper(context, "duo_news.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table search_history (_id integer primary key autoincrement, key text)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
