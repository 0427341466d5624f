/*
 * Binds a list of NewsData into rows whose layout depends on the category and on each item's
 * imageType: getBaseItemType picks a view type, onBaseCreateViewHolder inflates the matching
 * layout, and onBaseBindViewHolder fills the shared text fields before handing off to a per-layout
 * image binder. In a local category an extra change-location header sits at adapter position 0, so
 * every adapter position is one ahead of its mDatas index and the code shifts between the two.
 * Clicks leave through three host-set listeners: item click, see-here click and change location.
 * Assigning mLastRefreshId stamps mLastRefreshTime, and the row with that id shows a see-here tip
 * built from the time.
 */
package com.melnodex.duonews.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.melnodex.duonews.R
import com.melnodex.duonews.bean.newsbean.NewsData
import com.melnodex.duonews.base.BaseAdapter
import com.melnodex.duonews.base.BaseVH
import com.melnodex.duonews.city.CategoryHelper
import com.melnodex.duonews.image.ImageLoader
import com.melnodex.duonews.utils.CommonUtils
import com.melnodex.duonews.utils.FormatUtils

/**
 * mCategory is fixed for the adapter's life and decides whether rows are all video, local with a
 * header, or chosen by imageType.
 */
class NewsAdapter(private val mDatas: List<NewsData>, private val mCategory: String) : BaseAdapter() {

    private var itemClickListener: OnItemClickListener? = null
    private var seeHereOnClickListener: SeeHereOnClickListener? = null
    private var changeLocationListener: (() -> Unit)? = null

    /**
     * Set this when a refresh happens, because the setter records the current time in seconds as
     * mLastRefreshTime and the tip text is built from that moment.
     */
    var mLastRefreshId: Long = 0
        set(value) {
            field = value
            mLastRefreshTime = System.currentTimeMillis() / 1000
        }
    var mLastRefreshTime: Long = 0

    /**
     * Evaluated once at construction; the count, bind and isFirstLoad paths read it, while
     * getBaseItemType asks CategoryHelper again for the same category.
     */
    private val isLocalCategory = CategoryHelper.instance.isLocalCategory(mCategory)


    override fun getBaseItemCount(): Int {
        // The header adds one row in local categories, so 10 news items give a count of 11.
        return if (isLocalCategory) mDatas.size+1 else mDatas.size
    }

    override fun onBaseCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // Any type not matched here, including ITEM_TYPE_NO_IMG, falls to the text-only layout.
        return when (viewType) {
            ITEM_TYPE_BIG_IMG -> BaseVH(parent, R.layout.item_big_img)
            ITEM_TYPE_THREE_IMG -> BaseVH(parent, R.layout.item_three_img)
            ITEM_TYPE_RIGHT_IMG -> BaseVH(parent, R.layout.item_right_img)
            ITEM_TYPE_VIDEO_IMG -> BaseVH(parent, R.layout.item_big_img_video)
            ITEM_TYPE_LOCAL_CHANGE -> BaseVH(parent,R.layout.item_local_change)
            else -> BaseVH(parent, R.layout.item_no_img)
        }
    }

    override fun onBaseBindViewHolder(holder: BaseVH, position: Int) {
        // A local copy lets the adapter position be turned into a data index for the rest of the
        // method.
        var position=position
        // In a local category the first row is the change-location header
        if(isLocalCategory){
            if(position==0){
                // The header row only wires the change-location click and returns before any news
                // data is bound.
                holder.itemView.setOnClickListener {
                    changeLocationListener?.invoke()
                }
                return
            }
            // After this shift adapter position 1 reads mDatas[0].
            position--
        }

        // Positions outside the data leave the row unbound instead of throwing.
        if (position >= 0 && position < mDatas.size) {

            val newsData = mDatas[position]

            // Read items get the sub-title colour; a null label is hidden, so its "null" text is
            // never shown.
            holder.setText(R.id.news_item_title, newsData.title)
                    .setText(R.id.news_item_lab, newsData.label.toString())
                    .setTextColor(R.id.news_item_title, holder.context.resources.getColor(if (newsData.isRead) R.color.news_item_sub_title_text else R.color.news_item_title_text))
                    .setTextColor(R.id.news_item_lab, holder.context.resources.getColor(R.color.news_see_here_bg_color))
                    .setVisibility(R.id.news_item_lab, if (newsData.label == null) View.GONE else View.VISIBLE)
                    .setText(R.id.news_item_comment, newsData.commentCount.toString() + "评论")
                    .setText(R.id.news_item_time, FormatUtils.getTimeInterval(newsData.publishTime.toLong()))
                    .setText(R.id.news_item_source, newsData.source)
                    .itemView.setOnClickListener {
                // Greys the title and marks the item read at once without rebinding; the listener
                // receives the data index, not the adapter position.
                holder.setTextColor(R.id.news_item_title, holder.context.resources.getColor(R.color.news_item_sub_title_text))
                newsData.isRead = true
                itemClickListener?.onItemClick(position)
            }

            holder.getView(R.id.news_item_see_here).setOnClickListener {
                if (seeHereOnClickListener != null) {
                    seeHereOnClickListener?.seeHereOnClick()
                }
            }

            // Only the row whose id equals mLastRefreshId shows the tip, so with the default of 0
            // no row shows it unless an item has id 0.
            if (mLastRefreshId == newsData.id) {

                holder.setVisibility(R.id.news_item_see_here, View.VISIBLE)
                        .setText(R.id.news_item_see_here_tip, FormatUtils.getTimeInterval(mLastRefreshTime) + "看到这里")

            } else {
                // Hidden explicitly so a holder bound earlier for the matching row does not keep
                // the tip when it shows another item.
                holder.setVisibility(R.id.news_item_see_here, View.GONE)
            }


            // The header offset is added back because getBaseItemType expects an adapter position:
            // data index 0 in a local category becomes position 1, which reads mDatas[0] again.
            val item = getBaseItemType(position+(if(isLocalCategory) 1 else 0))
            // Header and text-only rows need nothing beyond the shared fields already bound.
            if (item == ITEM_TYPE_BIG_IMG) {

                onBindBigImgView(holder, newsData)
            } else if (item == ITEM_TYPE_THREE_IMG) {

                onBindThreeImgView(holder, newsData)
            } else if (item == ITEM_TYPE_RIGHT_IMG) {

                onBindRightImgView(holder, newsData)
            } else if (item == ITEM_TYPE_VIDEO_IMG) {

                onBindVideoImgView(holder, newsData)
            }


        }
    }

    private fun onBindBigImgView(holder: BaseVH, newsData: NewsData) {
        holder.setText(R.id.news_item_video_duration, CommonUtils.getStringImageSpan(holder.context, R.drawable.news_item_img_time_count, FormatUtils.getDuration(newsData.duration)))
        // images must hold at least one entry, or get(0) throws.
        loadImage(holder.context, newsData.images.get(0).url, holder.getView(R.id.news_item_big_img) as ImageView)
    }

    private fun onBindThreeImgView(holder: BaseVH, newsData: NewsData) {
        // Each of the three views loads images[i], so three-image items need at least three
        // entries.
        val images = arrayOfNulls<ImageView>(3)
        images[0] = holder.getView(R.id.news_item_three_img_1) as ImageView
        images[1] = holder.getView(R.id.news_item_three_img_2) as ImageView
        images[2] = holder.getView(R.id.news_item_three_img_3) as ImageView

        for (i in images.indices) {
            loadImage(holder.context, newsData.images.get(i).url, images[i]!!)
        }
    }

    private fun onBindRightImgView(holder: BaseVH, newsData: NewsData) {
        holder.setText(R.id.news_item_duration_count, CommonUtils.getStringImageSpan(holder.context, R.drawable.news_item_img_time_count, FormatUtils.getDuration(newsData.duration)))
                .setVisibility(R.id.news_item_duration_count, if (newsData.hasVideo) View.VISIBLE else View.GONE)


        loadImage(holder.context, newsData.images.get(0).url, holder.getView(R.id.news_item_right_img) as ImageView)
    }

    private fun onBindVideoImgView(holder: BaseVH, newsData: NewsData) {

        holder.setText(R.id.news_item_video_duration, CommonUtils.getStringImageSpan(holder.context, R.drawable.news_item_img_time_count, FormatUtils.getDuration(newsData.duration)))
                .setText(R.id.news_item_witch_count, FormatUtils.getWatchCount(newsData.watchCount))
                .setTextColor(R.id.news_item_title, holder.context.resources.getColor(if (newsData.isRead) R.color.news_item_sub_title_text else R.color.white))

        loadImage(holder.context, newsData.images.get(0).url, holder.getView(R.id.news_item_big_img) as ImageView)

        ImageLoader.loadCircleImage(holder.context, newsData.author.avatarUrl, holder.getView(R.id.news_item_user_icon) as ImageView)
    }

    override fun getBaseItemType(position: Int): Int {
        // The video check comes first, so every row in a video category uses the video layout
        // whatever its imageType.
        if (CategoryHelper.instance.isVideoCategory(mCategory)) {
            return ITEM_TYPE_VIDEO_IMG
        }else if(CategoryHelper.instance.isLocalCategory(mCategory)) {
            if(position==0){
                return ITEM_TYPE_LOCAL_CHANGE
            }else {
                // Position 0 is the header, so position n reads mDatas[n - 1].
                val data = mDatas[position-1]
                when (data.imageType) {
                    1 -> return ITEM_TYPE_BIG_IMG
                    2 -> return ITEM_TYPE_THREE_IMG
                    3 -> return ITEM_TYPE_RIGHT_IMG
                    else -> return ITEM_TYPE_NO_IMG
                }
            }
        } else {
            val data = mDatas[position]
            // imageType 1, 2 and 3 select big, three and right image layouts; any other value gets
            // the text-only layout.
            when (data.imageType) {
                1 -> return ITEM_TYPE_BIG_IMG
                2 -> return ITEM_TYPE_THREE_IMG
                3 -> return ITEM_TYPE_RIGHT_IMG
                else -> return ITEM_TYPE_NO_IMG
            }
        }
    }


    private fun loadImage(context: Context, url: String, imageView: ImageView) {
        ImageLoader.loadImage(context, url, imageView)


    }

    /**
     * Invoked only from the header row, so it has an effect only in local categories.
     */
    fun setChangeLocationListener(listener: () -> Unit) {
        changeLocationListener = listener
    }

    fun setOnItemClickListener(action: (position: Int) -> Unit) {
        // Each call replaces the previous listener; the lambda receives the data index.
        itemClickListener = object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                action(position)
            }

        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setSeeHereOnClickListener(action: () -> Unit) {
        // Each call replaces the previous listener; it fires from any row's see-here view.
        seeHereOnClickListener = object : SeeHereOnClickListener {
            override fun seeHereOnClick() {
                action()
            }

        }
    }

    interface SeeHereOnClickListener {
        fun seeHereOnClick()
    }

    override fun isFirstLoad(): Boolean {
        if(isLocalCategory){
            // Local lists always hold the header row, so up to 2 rows still count as a first load
            // instead of using BaseAdapter's check.
            return itemCount <= 2
        }
        return super.isFirstLoad()
    }

    /**
     * These values must stay distinct because onBaseCreateViewHolder chooses the layout by them.
     */
    private val ITEM_TYPE_BIG_IMG = 1
    private val ITEM_TYPE_THREE_IMG = 2
    private val ITEM_TYPE_RIGHT_IMG = 3
    private val ITEM_TYPE_NO_IMG = 0
    private val ITEM_TYPE_VIDEO_IMG = 4
    private val ITEM_TYPE_LOCAL_CHANGE = 5
}
