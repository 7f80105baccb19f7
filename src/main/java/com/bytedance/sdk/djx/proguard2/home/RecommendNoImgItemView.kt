/*
 * Binds a NovStory into the text-only recommend row: title, category, a content snippet and a rank
 * shown from position. The rank badge's background and text color are both chosen by position.
 * Items that are not NovStory are left unbound.
 */
package com.bytedance.sdk.djx.proguard2.home

import android.graphics.Color
import android.text.TextUtils
import com.bytedance.sdk.djx.core.business.view.rv.base.BaseViewHolder
import com.bytedance.sdk.djx.core.business.view.rv.base.IMultiItemView
import com.bytedance.sdk.nov.api.model.NovStory
import com.pangle.cn.pangrowth.nov.sdk.R

/**
 * 首页推荐item
 */
class RecommendNoImgItemView : IMultiItemView() {

    /**
     * Accepts every NovStory regardless of position, so this view handles any story item it is
     * asked about.
     */
    override fun isForViewType(item: Any?, position: Int): Boolean {
        return item is NovStory
    }

    override fun getItemViewLayoutId(): Any {
        return R.layout.nov_home_item_recommend_no_img
    }

    override fun bindViewHolder(holder: BaseViewHolder?, item: Any?, position: Int) {
        val story = item as? NovStory
        if (story == null) return
        holder?.setText(R.id.nov_item_home_rec_noimg_title, story.title)
        holder?.setText(R.id.nov_item_home_rec_noimg_category, story.categoryName)
        // Content falls back to desc when content is null or empty. desc itself is shown as it is,
        // even when empty.
        holder?.setText(R.id.nov_item_home_rec_noimg_content, if (story.content.isNullOrEmpty()) story.desc else story.content)
        // The rank text is position + 1, so position 0 shows "1".
        holder?.setText(R.id.nov_item_home_rec_noimg_rank, (position + 1).toString())
        holder?.setBackgroundRes(R.id.nov_item_home_rec_noimg_rank, getRankBackground(position))
        holder?.setTextColor(R.id.nov_item_home_rec_noimg_rank, getRankTextColor(position))
        if (TextUtils.isEmpty(story.categoryName)) {
            holder?.setVisible(R.id.nov_item_home_rec_noimg_category, false)
        } else {
            holder?.setVisible(R.id.nov_item_home_rec_noimg_category, true)
        }
    }

    /**
     * Positions 0, 1 and 2 each get their own rank icon; every later position, and any negative
     * one, shares the fourth icon.
     */
    private fun getRankBackground(position: Int): Int {
        when (position) {
            0 -> return R.drawable.nov_ic_rec_rank_0
            1 -> return R.drawable.nov_ic_rec_rank_1
            2 -> return R.drawable.nov_ic_rec_rank_2
            else -> return R.drawable.nov_ic_rec_rank_3
        }
    }

    /**
     * Positions 0 and 2 share one color, position 1 gets another and every other position a third.
     * The color is parsed again on each bind.
     */
    private fun getRankTextColor(position: Int): Int {
        when (position) {
            0 -> return Color.parseColor("#E3583F")
            1 -> return Color.parseColor("#818D98")
            2 -> return Color.parseColor("#E3583F")
            else -> return Color.parseColor("#4395DF")
        }
    }
}
