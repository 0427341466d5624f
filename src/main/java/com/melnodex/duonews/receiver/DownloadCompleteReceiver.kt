/*
 * Handles a finished download. It maps the download id to a stored file path through
 * DownloadPathMgr and, when a path is found, opens the file with an ACTION_VIEW intent whose MIME
 * type comes from the file's extension.
 */
package com.melnodex.duonews.receiver

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.melnodex.duonews.city.DownloadPathMgr
import com.melnodex.duonews.utils.LogUtil
import java.io.File

/**
 * Opens a finished download with the system viewer. Taking its path forgets it, so the same file
 * may be downloaded again.
 */
class DownloadCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val path = DownloadPathMgr.instance.getPath(downloadId)
        // An empty path means there is no stored path for this id, so the broadcast is ignored.
        if (path.isEmpty()) {
            return
        }
        val file = File(path)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
        val viewIntent = Intent(Intent.ACTION_VIEW)
        viewIntent.setDataAndType(Uri.fromFile(file), mimeType)
        // Needed because the context given to a receiver is not an activity.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(viewIntent)
        } catch (e: ActivityNotFoundException) {
            // With no app to open the file, the failure is logged and the file stays where it was
            // downloaded.
            LogUtil.e("DownloadCompleteReceiver", "no viewer for $path")
        }
    }
}
