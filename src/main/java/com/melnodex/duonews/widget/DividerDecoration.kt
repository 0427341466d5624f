/*
 * Reserves one pixel under each row through getItemOffsets, then fills that gap in onDraw with a
 * rectangle in the given colour.
 */
package com.melnodex.duonews.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A 1px line of the given colour under every row.
 */
class DividerDecoration(color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The bottom offset of 1 makes the gap that onDraw paints, and every other side gets 0.
        outRect.set(0, 0, 0, 1)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Drawn from each child's bottom edge into the reserved pixel. childCount covers only
            // the attached children, so only rows on screen are drawn.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom + 1f, paint)
        }
    }
}
