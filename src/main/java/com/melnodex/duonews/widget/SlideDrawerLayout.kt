/*
 * Turns a clear downward drag into a vertical offset of the whole layout instead of letting the
 * children scroll. onInterceptTouchEvent records where the finger went down and claims the gesture
 * once the drag qualifies. From then on, onTouchEvent moves the layout, and on release it either
 * calls the registered listener or animates back to zero. Both handlers measure from the same
 * downX and downY.
 */
package com.melnodex.duonews.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A layout the user can drag down; let go past a quarter of its height it reports that it slid
 * out, otherwise it springs back. The drag starts only where no child can scroll up any further.
 */
class SlideDrawerLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    /**
     * Only one listener is kept, and a later call replaces it. With none set, a release past the
     * threshold leaves the layout where it is.
     */
    private var slideOutListener: (() -> Unit)? = null

    fun setOnSlideOutListener(listener: () -> Unit) {
        slideOutListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - downY
                // Raw screen coordinates are used, so moving this layout does not shift the
                // reference point. With a slop of 16 px, a move 20 down and 5 across is claimed,
                // and one 20 down and 30 across is not.
                return dy > touchSlop && dy > Math.abs(ev.rawX - downX) && !canScrollUp(this)
            }
        }
        return false
    }

    /**
     * The press point comes from the ACTION_DOWN that onInterceptTouchEvent saw first. Returning
     * true for every event keeps the rest of the gesture here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // The offset is clamped at zero, so dragging above the starting point never moves the
            // layout up.
            MotionEvent.ACTION_MOVE -> translationY = Math.max(0f, event.rawY - downY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The threshold is a quarter of the height. A height of 800 gives 200, so a
                // release at 250 fires the listener and one at 150 animates back.
                if (translationY > height / 4f) {
                    slideOutListener?.invoke()
                } else {
                    animate().translationY(0f).start()
                }
            }
        }
        return true
    }

    private fun canScrollUp(view: View): Boolean {
        // -1 asks about scrolling toward the top. The search walks the whole subtree, so any
        // nested view that can still scroll up blocks the drag.
        if (view.canScrollVertically(-1)) return true
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                if (canScrollUp(view.getChildAt(i))) return true
            }
        }
        return false
    }
}
