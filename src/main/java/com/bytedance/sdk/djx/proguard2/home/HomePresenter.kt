/*
 * Loads the home screen's categories, per-category stories and a paged feed, and hands each result
 * to the attached view. Every load first checks network state through the view's context. When the
 * network is inactive, it gives the view an empty list instead of making a request. loadFeed keeps
 * page, hasMore and loading across calls: loading blocks overlapping requests, page advances only
 * on success, and hasMore from the response stops further pages until a refresh. params sets the
 * page size for loadStories, and setLog attaches the logger that wraps each feed request.
 */
package com.bytedance.sdk.djx.proguard2.home

import com.bytedance.sdk.djx.core.business.base.PresenterAbstract
import com.bytedance.sdk.djx.core.log.T2WLog
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.net.api.IApiCallback
import com.bytedance.sdk.djx.utils.NetworkUtils
import com.bytedance.sdk.djx.proguard2.callback.CategoryClient
import com.bytedance.sdk.djx.proguard2.callback.StoryRequestClient
import com.bytedance.sdk.djx.proguard2.callback.StoryRequestParams
import com.bytedance.sdk.djx.proguard2.response.CategoryResponse
import com.bytedance.sdk.djx.proguard2.response.PagedResponse
import com.bytedance.sdk.djx.proguard2.converter.StoryConverter
import com.bytedance.sdk.nov.api.model.NovCategory
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams

class HomePresenter : PresenterAbstract<CategoryContract.View>(), CategoryContract.Presenter {

    /**
     * Next feed page to request: it starts at 1, is reset by a refresh and moves forward only
     * after a successful response.
     */
    private var page = 1

    /**
     * Once false, loadFeed returns before making any request until a refresh sets it back to true.
     */
    private var hasMore = true

    /**
     * Set before a feed request and cleared in both callbacks; while it is true, further loadFeed
     * calls return at once.
     */
    private var loading = false

    var params: NovWidgetHomeParams ?= null

    /**
     * Puts a category with only a name set at index 0, ahead of every fetched category; a null
     * list is left as it is.
     */
    private fun insertAllCategory(categoryList: MutableList<NovCategory>?) {
        if (categoryList == null) return
        val novCategory = NovCategory()
        novCategory.name = "全部"
        categoryList.add(0, novCategory)
    }

    /**
     * 获取分类信息
     */
    override fun loadCategories() {
        if (!NetworkUtils.isActive(mView?.context)) {
            mView?.showCategories(emptyList())
            return
        }
        // Only the children of each top-level category reach the view; parents are never added,
        // and parents without children are skipped. Example: A(a1, a2) and B(no children) give
        // [placeholder, a1, a2].
        CategoryClient.fetchCategories(object : IApiCallback<CategoryResponse> {

            override fun onApiSuccess(data: CategoryResponse?) {
                // Even when the response or its data is null, this list still gets the
                // placeholder, so the view receives one item rather than none.
                val categories: MutableList<NovCategory> = ArrayList()
                if (data != null) {
                    val parentCategories = data.getData<List<NovCategory>?>()
                    if (parentCategories != null) {
                        for (category in parentCategories) {
                            val subCategories = category.children
                            if (subCategories == null || subCategories.isEmpty()) {
                                continue
                            }
                            categories.addAll(subCategories)
                        }
                    }
                }
                // 添加"全部"分类
                insertAllCategory(categories)
                mView?.showCategories(categories)
            }

            // A failure shows an empty list with no placeholder, unlike the success path.
            override fun onApiFailure(error: DJXError, data: CategoryResponse?) {
                mView?.showCategories(emptyList())
            }

        })
    }

    override fun loadStories(category: NovCategory?) {
        if (!NetworkUtils.isActive(mView?.context)) {
            mView?.showStories(emptyList())
            return
        }
        val params = StoryRequestParams()
        params.categoryId = category?.id
        // Page size comes from params.recPageSize, or 9 when params or that value is null.
        params.pageSize = this.params?.recPageSize ?: 9
        // An id above zero selects type 3; a null category, a null id or an id of zero or less
        // selects 2. Example: id 5 gives 3, and id 0 gives 2.
        params.requestType = if ((category?.id ?: 0) > 0) 3 else 2
        StoryRequestClient.fetchStories(params, object : IApiCallback<PagedResponse?> {
            override fun onApiSuccess(data: PagedResponse?) {
                // Null response data passes null to showStories, not an empty list.
                mView?.showStories(data?.getData<MutableList<Any?>?>()?.let { StoryConverter.convert(it) })
            }

            override fun onApiFailure(error: DJXError, data: PagedResponse?) {
                mView?.showStories(emptyList())
            }
        })
    }

    override fun loadFeed(refresh: Boolean) {
        // 检查网络连接
        if (!NetworkUtils.isActive(mView?.context)) {
            mView?.showFeed(refresh, emptyList())
            return
        }
        // The network check runs first, so an offline call still reports an empty feed even while
        // a request is pending.
        if (loading) return
        loading = true
        // With refresh true, paging restarts at page 1 and hasMore is set back to true.
        if (refresh) {
            page = 1
            hasMore = true
        }
        if (!hasMore) {
            loading = false
            return
        }
        val params = StoryRequestParams()
        params.page = page
        params.pageSize = 10
        params.requestType = 1
        log?.sendReqBegin()
        StoryRequestClient.fetchStories(params, object : IApiCallback<PagedResponse?> {

            override fun onApiSuccess(data: PagedResponse?) {
                // Page is advanced before hasMore is read, so a successful refresh leaves page at
                // 2 for the next call.
                page = page + 1
                loading = false
                if (data != null) {
                    // A null hasMore() keeps the previous value instead of ending the paging.
                    hasMore = data.hasMore() ?: hasMore
                }
                mView?.showHasMore(hasMore)
                val stories = (data?.getData<MutableList<Any?>?>())?.let { StoryConverter.convert(it) }
                // The refresh flag captured when the call was made is passed through unchanged to
                // the view.
                mView?.showFeed(refresh, stories)
                log?.sendReqEnd(true, 0, "", null)
            }

            override fun onApiFailure(error: DJXError, data: PagedResponse?) {
                // Page is not advanced on failure, so the next loadFeed asks for the same page
                // again.
                loading = false
                mView?.showFeed(refresh, emptyList())
                log?.sendReqEnd(false, error.code, error.msg, null)

            }
        })
    }

    /**
     * When no logger has been set, the sendReqBegin and sendReqEnd calls are skipped.
     */
    private var log: T2WLog? = null

    fun setLog(log: T2WLog) {
        this.log = log
    }
}
