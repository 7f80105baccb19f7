/*
 * Pairs a view that shows categories, stories, a refreshable feed and a has-more flag with a
 * presenter whose three load calls request that same data; every list parameter is nullable.
 */
package com.bytedance.sdk.djx.proguard2.home

import android.content.Context
import com.bytedance.sdk.nov.api.model.NovCategory
import com.bytedance.sdk.nov.api.model.NovStory

/**
 * 书城首页：分类、分类书籍与信息流
 */
interface CategoryContract {

    @JvmSuppressWildcards
    interface View {
        val context: Context?

        fun showCategories(categories: List<NovCategory>?)

        fun showStories(stories: List<NovStory>?)

        fun showFeed(refresh: Boolean, stories: List<NovStory>?)

        fun showHasMore(hasMore: Boolean)
    }

    interface Presenter {
        fun loadCategories()

        fun loadStories(category: NovCategory?)

        fun loadFeed(refresh: Boolean)
    }
}
