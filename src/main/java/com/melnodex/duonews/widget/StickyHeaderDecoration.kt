/*
 * Paints group headers over a RecyclerView using two answers per adapter position: whether a row
 * begins a group, and which text its group shows. getItemOffsets reserves one header height above
 * each group's first row, and onDrawOver paints headers into those gaps. onDrawOver also paints
 * one pinned header for the group of the topmost visible row. Colors and sizes are copied from
 * StickyHeaderConfig when the decoration is built, so later changes to the config are not picked
 * up.
 */
package com.melnodex.duonews.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws a header above every row that starts a group, and keeps the current group's header stuck
 * to the top, pushed up by the next one.
 */
class StickyHeaderDecoration(private val callback: StickyHeaderCallback, config: StickyHeaderConfig) : RecyclerView.ItemDecoration() {

    interface StickyHeaderCallback {
        fun getHeaderTag(position: Int): String

        fun isHeader(position: Int): Boolean
    }

    class StickyHeaderConfig(val context: Context) {
        private val density = context.resources.displayMetrics.density
        var textColor = 0xFF666666.toInt()
        var backgroundColor = 0xFFF0F0F0.toInt()
        /**
         * 28 dp is truncated to whole pixels: 56 px at density 2.0, 42 px at 1.5.
         */
        val headerHeight = (28 * density).toInt()
        val textSize = 14 * density
        val textPadding = 16 * density

        /**
         * Both color setters only take effect if called before the config is passed to the
         * decoration, because its paints copy the colors at construction.
         */
        fun setTitleTextColor(color: Int) {
            textColor = color
        }

        fun setTitleBackgroundColor(color: Int) {
            backgroundColor = color
        }
    }

    private val headerHeight = config.headerHeight
    private val textPadding = config.textPadding
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = config.textColor
        textSize = config.textSize
    }
    private val backgroundPaint = Paint().apply { color = config.backgroundColor }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A row with no adapter position, such as one being removed, gets no offset.
        outRect.set(0, if (position != RecyclerView.NO_POSITION && callback.isHeader(position)) headerHeight else 0, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            if (i == 0) {
                // The first visible row's group header sticks to the top until the next group's
                // header reaches it.
                var bottom = Math.max(headerHeight, child.top)
                // Only the second visible child is checked, since it is the only one whose header
                // can collide with the pinned one.
                val next = parent.getChildAt(1)
                if (next != null) {
                    val nextPosition = parent.getChildAdapterPosition(next)
                    if (nextPosition != RecyclerView.NO_POSITION && callback.isHeader(nextPosition)) {
                        // With a 56 px header, a first row at top -30 gives bottom 56, so the
                        // header spans 0..56. If the next row starts a group at top 100, its own
                        // header spans 44..100, and the pinned one is pushed up to -12..44.
                        bottom = Math.min(bottom, next.top - headerHeight)
                    }
                }
                drawHeader(c, parent, callback.getHeaderTag(position), bottom)
            } else if (callback.isHeader(position)) {
                drawHeader(c, parent, callback.getHeaderTag(position), child.top)
            }
        }
    }

    private fun drawHeader(c: Canvas, parent: RecyclerView, tag: String, bottom: Int) {
        val top = bottom - headerHeight
        c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), bottom.toFloat(), backgroundPaint)
        // The baseline sits half the spare height above bottom, raised by half the descent. A 56
        // px header with 28 px text puts it 14 px plus half the descent above bottom.
        c.drawText(tag, parent.paddingLeft + textPadding, bottom - (headerHeight - textPaint.textSize) / 2 - textPaint.descent() / 2, textPaint)
    }
}
