/*
 * Groups stateless Android helpers on one object. One lists non-system installed packages as a
 * bracketed list of quoted names. One puts a drawable into text at a marker word. One starts a
 * system download, skipped when DownloadPathMgr already holds the target path. One checks whether
 * the caller runs in the app's main process. The package listing and download helpers catch their
 * own exceptions; the span builder and process check do not.
 */
package com.melnodex.duonews.utils

import android.app.ActivityManager
import android.app.DownloadManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.support.annotation.DrawableRes
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.webkit.URLUtil
import com.melnodex.duonews.city.DownloadPathMgr

object CommonUtils {

    private const val TAG = "CommonUtils"

    /**
     * 获取所有已安装的非系统应用包名
     */
    fun getRecentApps(context: Context): String {
        // Each entry is added with a leading comma, so two apps give ",'a','b'" and the substring
        // below turns that into "['a','b']".
        val appsInfoBuilder = StringBuilder()
        try {
            val packageManager = context.packageManager
            val packages = packageManager.getInstalledPackages(0)
            for (packageInfo in packages) {
                // Keeps only packages whose FLAG_SYSTEM bit is clear.
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    appsInfoBuilder.append(",'${packageInfo.packageName}'")
                }
            }
            val apps = appsInfoBuilder.toString()
            if (apps.isNotEmpty()) {
                return "[${apps.substring(1)}]"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(TAG, "getRecentApps error : ${e.message}")
        }

        // Returned both when no non-system package is found and when listing fails.
        return ""
    }

    /**
     * 获取含有全局标识的字符串 → 少一个参数
     */
    fun getStringImageSpan(
        context: Context,
        @DrawableRes img: Int,
        source: String
    ): SpannableString {
        // Prepending "temp " makes the marker always present, so "Hot" becomes an image followed
        // by " Hot".
        return getStringImageSpan(context, img, "temp $source", "temp")
    }

    /**
     * 获取含有指定标识的字符串
     */
    fun getStringImageSpan(
        context: Context,
        @DrawableRes img: Int,
        source: String,
        dec: String
    ): SpannableString {
        val spannableString = SpannableString(source)

        // 如果标识字符串包涵在原字符串中，就进行替换
        if (source.contains(dec)) {
            // 获取drawable，并设置其边界
            val drawable = context.resources.getDrawable(img)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

            // 设置要替换的drawable，开始下标，结束下标
            val span = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            // Only the first occurrence of dec is covered, because indexOf returns the earliest
            // match; the span runs from its start up to, but not including, its end.
            spannableString.setSpan(
                span,
                source.indexOf(dec),
                source.indexOf(dec) + dec.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        return spannableString
    }

    /**
     * 通过系统下载
     */
    fun downloadBySystem(
        context: Context,
        url: String,
        contentDisposition: String,
        mimeType: String
    ) {
        try {
            // 指定下载地址
            val downloadUri = Uri.parse(url)

            // 获取下载文件名称
            val fileName: String = URLUtil.guessFileName(url, contentDisposition, mimeType)

            // 创建下载任务
            val request = DownloadManager.Request(downloadUri)

            request.allowScanningByMediaScanner()

            // 下载中和下载完成后通知栏都显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            // 允许在计费网络下下载
            request.setAllowedOverMetered(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N the download need not wait until the device is charging.
                request.setRequiresCharging(false)
            }

            // 显示下载界面
            request.setVisibleInDownloadsUi(true)

            request.setAllowedOverRoaming(true)

            // Limits the download to Wi-Fi or mobile networks.
            request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or
                        DownloadManager.Request.NETWORK_MOBILE
            )

            LogUtil.d(TAG, fileName)
            // 设置下载后文件存放的位置
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                fileName
            )

            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // Rebuilds the same absolute path given as the destination above, so it can be matched
            // against the paths already recorded.
            val downloadPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).absolutePath + "/$fileName"

            // If the path is already recorded, nothing is queued and the user only sees the
            // "downloading" toast. Otherwise the id returned by enqueue is stored with the path.
            if (!DownloadPathMgr.instance.contain(downloadPath)) {
                ToastUtils.showToast(context,"开始下载")
                val enqueue = manager.enqueue(request)
                LogUtil.d(TAG, downloadPath)
                DownloadPathMgr.instance.insertPath(enqueue, downloadPath)
            } else {
                ToastUtils.showToast(context,"正在下载")
            }
        } catch (e: Exception) {
            // Failures are only printed; the user gets no toast.
            e.printStackTrace()
        }
    }

    /**
     * 判断是否在主进程中
     */
    fun isInMainProcess(context: Context): Boolean {
        // Reports false when the activity service is unavailable.
        val activityManager = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager) ?: return false

        val myPid = Process.myPid()
        // A process matches only if its pid is ours and its name equals the package name. A
        // secondary process named "package:suffix" therefore returns false.
        activityManager.runningAppProcesses.forEach { process ->
            if (process.pid == myPid && context.packageName == process.processName) {
                return true
            }
        }

        return false
    }
}
