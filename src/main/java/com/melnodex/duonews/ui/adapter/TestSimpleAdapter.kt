/*
 * Shows a list of strings by putting each one into the test_simple_text view of its row layout.
 */
package com.melnodex.duonews.ui.adapter

import com.melnodex.duonews.R
import com.melnodex.duonews.base.BaseVH
import com.melnodex.duonews.base.SimpleAdapter

class TestSimpleAdapter(list: kotlin.collections.ArrayList<String>,
                        id: Int) : SimpleAdapter<String>(list, id) {



    override fun simpleBindViewHolder(holder: BaseVH, position: Int) {
        holder.setText(R.id.test_simple_text,list[position])
    }
}
