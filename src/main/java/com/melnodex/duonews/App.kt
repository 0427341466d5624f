/*
 * Sets up app-wide state when the application starts in its main process: it records the instance,
 * starts statistics, then initializes the params and category singletons, while other processes
 * return before any of this.
 */
package com.melnodex.duonews

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.melnodex.duonews.city.CategoryHelper
import com.melnodex.duonews.city.ParamsMgr
import com.melnodex.duonews.utils.CommonUtils
import com.melnodex.duonews.utils.statistics.UnitStatisticsUtils

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        if (!CommonUtils.isInMainProcess(this)) {
            return
        }

        instance = this

        initStatistics()

        ParamsMgr.instance.init()
        CategoryHelper.instance.init()
    }

    private fun initStatistics() {
        UnitStatisticsUtils.instance.init(this)
    }


    companion object {
        /**
         * Set only in the main process, so reading it in any other process throws.
         */
        lateinit var instance: App

        val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    }
}
