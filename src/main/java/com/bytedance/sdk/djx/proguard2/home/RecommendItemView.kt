/*
 * Binds a NovStory into the image-based recommend row: title, category, cover and a rank shown
 * from position. The rank badge's background depends on the row's position. Items that are not
 * NovStory are left unbound.
 */
package com.bytedance.sdk.djx.proguard2.home

import android.text.TextUtils
import com.bytedance.sdk.djx.core.business.view.rv.base.BaseViewHolder
import com.bytedance.sdk.djx.core.business.view.rv.base.IMultiItemView
import com.bytedance.sdk.djx.utils.UIUtil
import com.bytedance.sdk.nov.api.model.NovStory
import com.pangle.cn.pangrowth.nov.sdk.R

/**
 * 首页推荐
 */
class RecommendItemView : IMultiItemView() {

    override fun getItemViewLayoutId(): Any {
        return R.layout.nov_home_item_recommend
    }

    override fun isForViewType(item: Any?, position: Int): Boolean {
        return false
    }

    /**
     * The rank text is position + 1, so position 0 shows "1". The status view is always hidden,
     * and the category label is hidden when the name is null or empty.
     */
    override fun bindViewHolder(holder: BaseViewHolder?, item: Any?, position: Int) {
        val story = item as? NovStory
        if (story == null) return
        holder?.setText(R.id.nov_item_home_rec_title, story.title)
        holder?.setText(R.id.nov_item_home_rec_category, story.categoryName)
        holder?.setVisible(R.id.nov_item_home_rec_status, false)
        holder?.setText(R.id.nov_item_home_rec_rank, (position + 1).toString())
        holder?.setBackgroundRes(R.id.nov_item_home_rec_rank, getRankBackground(position))
        if (TextUtils.isEmpty(story.categoryName)) {
            holder?.setVisible(R.id.nov_item_home_rec_category, false)
        } else {
            holder?.setVisible(R.id.nov_item_home_rec_category, true)
        }
        // The cover is loaded at 66×89 dp converted to pixels, with the default drawable used as
        // its placeholder.
        holder?.setImageUrl(
            R.id.nov_item_home_rec_cover,
            story.coverImage,
            UIUtil.dp2px(66f),
            UIUtil.dp2px(89f),
            R.drawable.nov_img_default_bg
        )
    }

    /**
     * Positions 0, 1 and 2 each get their own drawable; every later position, and any negative
     * one, shares bg3.
     */
    private fun getRankBackground(position: Int): Int {
        return when (position) {
            0 -> {
                R.drawable.nov_shape_item_rec_rank_bg0
            }

            1 -> {
                R.drawable.nov_shape_item_rec_rank_bg1
            }

            2 -> {
                R.drawable.nov_shape_item_rec_rank_bg2
            }

            else -> {
                R.drawable.nov_shape_item_rec_rank_bg3
            }
        }
    }
}
