package com.melnodex.duonews.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import butterknife.ButterKnife
import com.melnodex.duonews.utils.statistics.UnitStatisticsUtils

/**
 * Sets the layout, runs the ButterKnife binding of the subclass, then initView; reports resume and
 * pause to the statistics platform.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ButterKnife.bind(this)
        initView()
    }

    override fun onResume() {
        super.onResume()
        UnitStatisticsUtils.instance.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        UnitStatisticsUtils.instance.onPause(this)
    }
}
