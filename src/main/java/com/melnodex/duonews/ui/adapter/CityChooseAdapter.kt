/*
 * Fills each row of a city list with the name of the CityBean at the same position, using the
 * layout id given to SimpleAdapter.
 */
package com.melnodex.duonews.ui.adapter

import com.melnodex.duonews.R
import com.melnodex.duonews.bean.CityBean
import com.melnodex.duonews.base.BaseVH
import com.melnodex.duonews.base.SimpleAdapter

class CityChooseAdapter(list: List<CityBean>, layoutId: Int) : SimpleAdapter<CityBean>(list, layoutId) {
    override fun simpleBindViewHolder(holder: BaseVH, position: Int) {
        holder.setText(R.id.city_item_name, list[position].name)
    }
}
