package com.melnodex.duonews.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import com.melnodex.duonews.utils.CommonUtils

/**
 * Runs in the main process and takes requests from the article page's process through a
 * Messenger; message 1 downloads url with the system DownloadManager.
 */
class MainServices : Service() {

    private val messenger by lazy {
        Messenger(Handler(Looper.getMainLooper(), Handler.Callback { msg ->
            if (msg.what == 1) {
                val data = msg.data
                CommonUtils.downloadBySystem(this, data.getString("url", ""),
                        data.getString("contentDisposition", ""), data.getString("mimeType", ""))
            }
            true
        }))
    }

    override fun onBind(intent: Intent?): IBinder = messenger.binder
}
