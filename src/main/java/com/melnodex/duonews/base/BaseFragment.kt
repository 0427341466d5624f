/*
 * Loads data on demand. onViewCreated and setUserVisibleHint both lead to lazyLoad, which calls
 * getData only once isPrepared is true and isDataLoaded is still false. onDestroyView clears both
 * flags, so a rebuilt view loads its data again. Once the view exists, visibility changes also
 * call onVisiable or onInVisiable.
 */
package com.melnodex.duonews.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife

/**
 * Lazy loading by userVisibleHint: getData runs once, when the view exists and the fragment is
 * visible to the user.
 */
abstract class BaseFragment : Fragment() {

    var isViewCreated = false
    private var isDataLoaded = false

    abstract fun getLayoutResource(): Int

    abstract fun initViews()

    abstract fun getData()

    open fun onVisiable() {}

    open fun onInVisiable() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResource(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        initViews()
        // Set before lazyLoad, because isPrepared checks it.
        isViewCreated = true
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the view exists, super only stores the hint, and onViewCreated reads it later
        // through isPrepared.
        if (!isViewCreated) return
        if (isVisibleToUser) {
            lazyLoad()
            onVisiable()
        } else {
            onInVisiable()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreated = false
        isDataLoaded = false
    }

    private fun lazyLoad() {
        if (isPrepared() && !isDataLoaded) {
            // The flag is set before getData runs, so any later lazyLoad call finds the data
            // already loaded.
            isDataLoaded = true
            getData()
        }
    }

    fun isPrepared(): Boolean = isViewCreated && userVisibleHint

    /**
     * Throws while there is no view, that is before onCreateView has returned one or after
     * onDestroyView.
     */
    fun findViewById(id: Int): View = view!!.findViewById(id)

    fun findView(id: Int): View = findViewById(id)
}
