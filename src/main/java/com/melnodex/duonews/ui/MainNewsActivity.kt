/*
 * Hosts a single DuoNewsFragment in a container and turns the back key into a double-press exit.
 * initView adds the fragment once, under a fixed tag that the lazy lookup can find later.
 * onKeyDown opens a two-second window in which a second back press ends the process.
 */
package com.melnodex.duonews.ui

import android.view.KeyEvent
import android.widget.FrameLayout
import com.melnodex.duonews.App
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseActivity
import com.melnodex.duonews.ui.fragment.DuoNewsFragment
import com.melnodex.duonews.utils.ToastUtils

class MainNewsActivity : BaseActivity() {

    lateinit var mNewsContainer: FrameLayout
    private var exitPressed = false
    private val fragmentTag = "main_duo_news_fragment"

    // Reuses the fragment restored by the fragment manager, if any
    val mDuoNewsFragment: DuoNewsFragment by lazy {
        supportFragmentManager.findFragmentByTag(fragmentTag) as DuoNewsFragment?
                ?: DuoNewsFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_main
    }

    override fun initView() {
        // Returns early when the fragment is already attached, so the same fragment is never added
        // twice.
        if (mDuoNewsFragment.isAdded) {
            return
        }
        mDuoNewsFragment.userVisibleHint = true
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.news_main_container, mDuoNewsFragment, fragmentTag)
        // Allowing state loss avoids an exception if the activity's state has already been saved.
        ft.commitAllowingStateLoss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (exitPressed) {
                exitApp()
            } else {
                exitPressed = true
                ToastUtils.showToast(this, "再按一次退出应用")
                // Clears the flag after 2000 ms, so a second press exits only if it comes inside
                // that window.
                App.mainHandler.postDelayed({ exitPressed = false }, 2000)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun exitApp() {
        //使用进程ID
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }
}
