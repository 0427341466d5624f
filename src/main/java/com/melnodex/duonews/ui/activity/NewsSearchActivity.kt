/*
 * A news search screen in which a query typed in the header field, or picked from the key list, is
 * shown as a result list in the same container. Enter or the search button goes through
 * prepareSearch to doSearch, and so does the key fragment's callback. doSearch records the key,
 * swaps the edit field for a text label, hides the keyboard, runs the search and shows the result
 * fragment. Both fragments are lazy and are first touched by showHotKeyFragment inside initView,
 * so initView must run before any search. Back first returns from results to the key list through
 * goBack, and only then closes the screen.
 */
package com.melnodex.duonews.ui.activity

import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseActivity
import com.melnodex.duonews.ui.fragment.SearchFragment
import com.melnodex.duonews.ui.fragment.SearchKeyFragment
import com.melnodex.duonews.utils.ToastUtils

/**
 * 搜索新闻
 */
class NewsSearchActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        // Passing zero for both animations turns off the opening transition; finish does the same
        // for closing.
        overridePendingTransition(0, 0)
        return R.layout.activity_search_news
    }

    override fun initView() {
        // Setting the status bar color needs API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.rad_app_bar_bg)
        }
        mBackBtn = findViewById(R.id.app_bar_search_back_btn)
        mBackBtn.setOnClickListener(this)
        mSearchBtn = findViewById(R.id.app_bar_search_do_btn)
        mSearchBtn.setOnClickListener(this)
        mKeyTv = findViewById(R.id.app_bar_search_key_text)
        mKeyTv.setOnClickListener(this)
        mKeyEt = findViewById(R.id.app_bar_search_key_edit)
        mDeleteBtn = findViewById(R.id.app_bar_search_delete)
        mDeleteBtn.setOnClickListener(this)
        showHotKeyFragment()
        mBackBtn.visibility = View.VISIBLE
        mSearchBtn.visibility = View.VISIBLE
        mKeyEt.visibility = View.VISIBLE
        mKeyTv.visibility = View.GONE
        // The delete button shows only while the field holds text, and the visibility checks skip
        // setting a value that is already in place.
        mKeyEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val key = s?.toString()
                if (key.isNullOrEmpty()) {
                    if (mDeleteBtn.visibility == View.VISIBLE) {
                        mDeleteBtn.visibility = View.GONE
                    }
                } else {
                    if (mDeleteBtn.visibility == View.GONE) {
                        mDeleteBtn.visibility = View.VISIBLE
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Only the key-up of Enter searches, so one press runs one search; every other key returns
        // false and passes through.
        mKeyEt.setOnKeyListener { _: View?, keyCode: Int, keyEvent: KeyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                prepareSearch()
                return@setOnKeyListener true
            }
            false
        }
        mKeyEt.isFocusableInTouchMode = true
        mKeyEt.isFocusable = true
        mKeyEt.requestFocus()
        // The keyboard is asked for 100 ms after the focus request rather than at the same moment.
        mKeyEt.postDelayed({ showInputKeyboard() }, 100)
    }

    private fun prepareSearch() {
        val key = mKeyEt.text.toString()
        // An empty field shows a toast and starts no search, but text made only of spaces is still
        // searched.
        if (key.isNotEmpty()) {
            doSearch(key)
        } else {
            ToastUtils.showToast(this, "请输入关键字")
        }
    }

    private fun doSearch(key: String) {
        // doSearch is also the key fragment's callback, so a tapped key goes through the same
        // steps as a typed one.
        mKeyFragment.addKey(key)
        mKeyEt.visibility = View.GONE
        mKeyTv.visibility = View.VISIBLE
        mKeyTv.text = key
        // A key picked from the list is put in the field too, so editing it again starts from it.
        mKeyEt.setText(key)
        mKeyEt.setSelection(key.length)
        mDeleteBtn.visibility = View.VISIBLE
        hideInputKeyboard()
        mSearchFragment.doSearch(key)
        showSearchResult()
    }

    private fun hideInputKeyboard() {
        val inputMgr = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMgr?.hideSoftInputFromWindow(mKeyEt.windowToken, 0)
    }

    private fun showInputKeyboard() {
        val inputMgr = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMgr?.showSoftInput(mKeyEt, InputMethodManager.SHOW_FORCED)
    }

    private fun showSearchResult() {
        val ft = supportFragmentManager.beginTransaction()
        ft.show(mSearchFragment)
        // The hint is set next to show, and cleared next to hide in showHotKeyFragment, so the
        // result fragment's visibility flag follows which fragment is on screen.
        mSearchFragment.userVisibleHint = true
        ft.hide(mKeyFragment)
        ft.commitAllowingStateLoss()
    }

    /**
     * This is called from initView. Its first access to both lazy fragments is what adds them to
     * the container, unless the fragment manager restored them.
     */
    private fun showHotKeyFragment() {
        val ft = supportFragmentManager.beginTransaction()
        ft.show(mKeyFragment)
        ft.hide(mSearchFragment)
        mSearchFragment.userVisibleHint = false
        ft.commitAllowingStateLoss()
    }

    lateinit var mBackBtn: ImageView
    lateinit var mSearchBtn: TextView
    lateinit var mKeyTv: TextView
    lateinit var mKeyEt: EditText
    lateinit var mDeleteBtn: ImageView
    override fun onClick(v: View) {
        when (v.id) {
            R.id.app_bar_search_back_btn -> {
                // When the results are on screen, the first tap only switches back to the key
                // list; a later tap hides the keyboard and closes.
                if (!goBack()) {
                    hideInputKeyboard()
                    finish()
                }
            }
            R.id.app_bar_search_do_btn -> prepareSearch()
            R.id.app_bar_search_key_text -> callEditEnable()
            R.id.app_bar_search_delete -> {
                // Clearing the text fires the watcher, which hides the delete button again.
                mKeyEt.setText("")
                callEditEnable()
            }
            else -> {
            }
        }
    }

    private fun callEditEnable() {
        mKeyTv.visibility = View.GONE
        mKeyEt.visibility = View.VISIBLE
        mKeyEt.requestFocus()
        showInputKeyboard()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A back key-down is consumed only when goBack actually left the results, otherwise
        // default back handling runs.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN && goBack()) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    private fun goBack(): Boolean {
        // The result fragment counts as open only if it is added and not hidden; with the key list
        // showing, this returns false.
        return if (mSearchFragment.isAdded && !mSearchFragment.isHidden) {
            showHotKeyFragment()
            true
        } else {
            false
        }
    }

    private val TAG = "NewsSearchActivity"
    /**
     * A new result fragment is added hidden, so the key list is what appears first.
     */
    private val mSearchFragment by lazy {
        val fragment = supportFragmentManager.findFragmentByTag("search_result") as SearchFragment? ?: SearchFragment()
        // One restored by the fragment manager after recreation is already added.
        if (fragment.isAdded) return@lazy fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.news_search_result_container, fragment, "search_result")
        transaction.hide(fragment)
        transaction.commitAllowingStateLoss()
        fragment
    }
    private val mKeyFragment by lazy {
        val fragment = supportFragmentManager.findFragmentByTag("search_key") as SearchKeyFragment? ?: SearchKeyFragment()
        // The callback is set even on a restored fragment, before the early return, so taps reach
        // this activity's doSearch after recreation.
        fragment.setKeyCallback { key: String -> doSearch(key) }
        if (fragment.isAdded) return@lazy fragment
        val transaction = supportFragmentManager.beginTransaction()
        // Both fragments share one container and are switched with show and hide, so neither is
        // replaced or destroyed.
        transaction.add(R.id.news_search_result_container, fragment, "search_key")
        transaction.commitAllowingStateLoss()
        fragment
    }
}
