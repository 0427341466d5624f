/*
 * Watches touches at activity level. A press within 24 dp of the left edge starts a swipe that
 * shifts the content view right as the finger moves. On release past a third of the content width
 * the activity finishes; otherwise the content jumps back to zero. A downX of -1 means no swipe is
 * active.
 */
package com.melnodex.duonews.widget.swipeback.app

import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View

/**
 * An activity closed by swiping its content to the right from the left edge of the screen.
 */
open class SwipeBackActivity : AppCompatActivity() {

    private var downX = -1f

    private val content: View
        get() = findViewById(android.R.id.content)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // At density 2.0 the edge zone is the first 48 px. The press itself still reaches the
            // views below.
            MotionEvent.ACTION_DOWN -> downX = if (ev.x < 24 * resources.displayMetrics.density) ev.x else -1f
            MotionEvent.ACTION_MOVE -> if (downX >= 0) {
                // Returning true without calling super stops the views below from getting moves
                // while the swipe lasts.
                content.translationX = Math.max(0f, ev.x - downX)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (downX >= 0) {
                // A width of 720 gives 240, so a release at 300 finishes the activity and one at
                // 200 snaps back.
                if (content.translationX > content.width / 3f) finish() else content.translationX = 0f
                downX = -1f
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
