/*
 * Splits its height evenly among the letters in textList, draws each one centred in its band, and
 * maps the y of a touch to a band. A touch-down resets the last index and calls onSlideStart.
 * Every down and move reports the clamped fraction of the height, then reports the letter whenever
 * its band changes. Up or cancel calls onSlideEnd.
 */
package com.melnodex.duonews.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.melnodex.duonews.R

/**
 * A column of letters; touching or sliding over it reports the letter under the finger.
 */
class SlideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface SlideCallback {
        fun onSlide(text: String)

        fun onSlideOffset(offset: Float)

        fun onSlideStart()

        fun onSlideEnd()
    }

    private var textList: List<String> = emptyList()
    private var callback: SlideCallback? = null
    private var lastIndex = -1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = resources.getColor(R.color.news_item_sub_title_text)
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    fun setTextList(list: List<String>) {
        textList = list
        invalidate()
    }

    fun setSlideCallback(callback: SlideCallback) {
        this.callback = callback
    }

    override fun onDraw(canvas: Canvas) {
        if (textList.isEmpty()) return
        val itemHeight = height.toFloat() / textList.size
        // The baseline sits at the middle of the band plus half the text size, which roughly
        // centres the letters vertically.
        textList.forEachIndexed { i, text ->
            canvas.drawText(text, width / 2f, itemHeight * i + (itemHeight + paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no letters, or before the view has a height, the touch is not taken, which also
        // avoids dividing by zero.
        if (textList.isEmpty() || height == 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Reset so that the first letter of each gesture is reported, even when it matches
                // the previous gesture's last one.
                lastIndex = -1
                callback?.onSlideStart()
                slideTo(event.y)
            }
            MotionEvent.ACTION_MOVE -> slideTo(event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> callback?.onSlideEnd()
        }
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true
    }

    private fun slideTo(y: Float) {
        // Clamped to 0..1, so a finger dragged above or below the bar picks the first or last
        // letter.
        val offset = Math.min(Math.max(y / height, 0f), 1f)
        callback?.onSlideOffset(offset)
        // Example: with 26 letters, offset 0.5 gives index 13, and offset 1 gives 26, which is
        // capped to 25.
        val index = Math.min((offset * textList.size).toInt(), textList.size - 1)
        // A move inside the same band reports only the offset, not the letter again.
        if (index != lastIndex) {
            lastIndex = index
            callback?.onSlide(textList[index])
        }
    }
}
