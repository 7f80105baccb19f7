/*
 * Gathers the story calls: loading categories, searching, loading stories by id, by id list, by
 * category, by feed or by recommendation, and setting a story flag. Each method checks its
 * required input, then either fills a StoryRequestParams or passes paging arguments to
 * CategoryClient, StoryRequestClient or StoryFeedClient. It hands that client a nested callback
 * that wraps the caller's INovCallback. A failed check calls onError at once and sends no request.
 * The story callbacks convert raw page data through StoryConverter and report hasMore in a
 * DJXOthers.
 */
package com.bytedance.sdk.djx.proguard2.story

import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.net.api.BaseRsp
import com.bytedance.sdk.djx.net.api.IApiCallback
import com.bytedance.sdk.djx.proguard2.error.NovErrCode
import com.bytedance.sdk.djx.proguard2.callback.CategoryClient
import com.bytedance.sdk.djx.proguard2.callback.StoryFeedClient
import com.bytedance.sdk.djx.proguard2.callback.StoryRequestClient
import com.bytedance.sdk.djx.proguard2.callback.StoryRequestClient.StoryRequestParams
import com.bytedance.sdk.djx.proguard2.response.CategoryResponse
import com.bytedance.sdk.djx.proguard2.response.PagedResponse
import com.bytedance.sdk.djx.proguard2.converter.StoryConverter
import com.bytedance.sdk.nov.api.INovCallback
import com.bytedance.sdk.nov.api.model.NovCategory
import com.bytedance.sdk.nov.api.model.NovStory

// / API 集中调用
object StoryApi {

    /**
     * The list reaches the caller through CategoryCallback, which substitutes an empty list when
     * the response carries no data.
     */
    fun loadCategories(callback: INovCallback<List<NovCategory>>?) {
        CategoryClient.fetchCategories(CategoryCallback(callback))
    }

    fun searchStories(keyword: String?, exactMatch: Boolean, page: Int, pageSize: Int, callback: INovCallback<List<NovStory>>?) {
        // Null and empty keywords both fail with SEARCH_QUERY_EMPTY before any params are built.
        if (keyword.isNullOrEmpty()) {
            callback?.onError(DJXError.build(NovErrCode.SEARCH_QUERY_EMPTY.code, NovErrCode.SEARCH_QUERY_EMPTY.msg))
            return
        }
        val params = StoryRequestParams()
        // Only one of the two keyword fields is set: exactMatch picks setExactKeyword, otherwise
        // setKeyword is used.
        if (exactMatch) {
            params.setExactKeyword(keyword)
        } else {
            params.setKeyword(keyword)
        }
        params.setPage(page)
        params.setPageSize(pageSize)
        StoryRequestClient.request(params, SearchStoryCallback(callback))
    }

    fun loadStoriesByIds(storyId: Int?, catId: Int, page: Int, pageSize: Int, callback: INovCallback<List<NovStory>>?) {
        // A null id counts as 0, so null, zero and negative ids all fail with QEQ_STORY_PARAMS.
        // For example, storyId = -3 gives -3 <= 0 and returns early.
        if ((storyId ?: 0) <= 0) {
            callback?.onError(DJXError.build(NovErrCode.QEQ_STORY_PARAMS.code, NovErrCode.QEQ_STORY_PARAMS.msg))
            return
        }
        val params = StoryRequestParams()
        params.setStoryId(storyId)
        params.setPage(page)
        params.setCategoryId(catId)
        params.setPageSize(pageSize)
        StoryRequestClient.request(params, StoryIdsCallback(callback))
    }

    fun loadStoriesByIdList(ids: List<Int>?, page: Int, pageSize: Int, callback: INovCallback<List<NovStory>>?) {
        // Null or empty lists fail with QEQ_STORY_PARAMS2. Duplicate ids are passed on as they
        // are.
        if (ids.isNullOrEmpty()) {
            callback?.onError(DJXError.build(NovErrCode.QEQ_STORY_PARAMS2.code, NovErrCode.QEQ_STORY_PARAMS2.msg))
            return
        }
        val params = StoryRequestParams()
        // Ids are sent as strings in the caller's order, so [12, 7] becomes ["12", "7"].
        val idStrings = ids.map { it.toString() }
        params.setStoryIds(idStrings)
        params.setPage(page)
        params.setPageSize(pageSize)
        // The category is fixed at 0 for id-list lookups, while loadStoriesByIds forwards its
        // catId.
        params.setCategoryId(0)
        StoryRequestClient.request(params, StoryIdListCallback(callback))
    }

    /**
     * Here pageSize comes before page, the reverse of the other loaders. No input is checked, so
     * any catId reaches the request.
     */
    fun loadStoriesByCategory(catId: Int, pageSize: Int, page: Int, callback: INovCallback<List<NovStory>>?) {
        val params = StoryRequestParams()
        params.setPage(page)
        params.setPageSize(pageSize)
        params.setCategoryId(catId)

        StoryRequestClient.request(params, CategoryStoryCallback(callback))
    }

    /**
     * Feed and recommendation paging go straight to StoryFeedClient without building a
     * StoryRequestParams.
     */
    fun loadFeedStories(page: Int, pageSize: Int, callback: INovCallback<List<NovStory>>?) {
        StoryFeedClient.fetchFeed(page, pageSize, FeedStoryCallback(callback))
    }

    fun loadRecommendStories(page: Int, pageSize: Int, callback: INovCallback<List<NovStory>>?) {
        StoryFeedClient.fetchRecommend(page, pageSize, RecommendStoryCallback(callback))
    }

    fun setStoryFlag(storyId: Int, color: Boolean, callback: INovCallback<Boolean>?){
        // The id is sent as its decimal string, and color is passed through as the flag value.
        StoryFeedClient.updateStoryFlag(storyId.toString(), color, StoryFlagCallback(callback))
    }

    /**
     * Reports plain success. The response body is not read, and the caller receives true with no
     * extra data.
     */
    class StoryFlagCallback(private val mCallback: INovCallback<Boolean>?): IApiCallback<BaseRsp>{
        override fun onApiSuccess(rsp: BaseRsp?) {
            deliverResult(rsp)
        }

        private fun deliverResult(rsp: BaseRsp?) {
            // A null caller callback ends delivery here. Every deliver method in this file opens
            // with the same guard.
            mCallback ?: return

            mCallback.onSuccess(true, null)
        }

        override fun onApiFailure(error: DJXError, rsp: BaseRsp?) {
            deliverError(error, rsp)
        }

        private fun deliverError(error: DJXError, rsp: BaseRsp?) {
            mCallback ?: return

            mCallback.onError(error)
        }

    }

    /**
     * Delivers categories as they come, with no conversion and no paging information.
     */
    class CategoryCallback(private val mCallback: INovCallback<List<NovCategory>>?) : IApiCallback<CategoryResponse> {

        override fun onApiSuccess(rsp: CategoryResponse?) {
            deliverResult(rsp)
        }

        override fun onApiFailure(error: DJXError, rsp: CategoryResponse?) {
            deliverError(error, rsp)
        }

        private fun deliverResult(rsp: CategoryResponse?) {
            mCallback ?: return

            // The data is cast straight to a category list. A null response or null data becomes
            // an empty list rather than an error.
            val records = rsp?.data as MutableList<NovCategory>?

            mCallback.onSuccess(records ?: ArrayList(), null)
        }

        private fun deliverError(error: DJXError, rsp: CategoryResponse?) {
            mCallback ?: return

            mCallback.onError(error)
        }
    }

    /**
     * Shares its delivery steps with the other PagedResponse callbacks below: compute hasMore,
     * convert the raw items, then call onSuccess.
     */
    class SearchStoryCallback(private val mCallback: INovCallback<List<NovStory>>?) : IApiCallback<PagedResponse> {
        override fun onApiSuccess(rsp: PagedResponse?) {
            deliverResult(rsp)
        }

        override fun onApiFailure(error: DJXError, rsp: PagedResponse?) {
            deliverError(error, rsp)
        }

        private fun deliverResult(rsp: PagedResponse?) {
            val extra = DJXOthers()
            // A missing response reports hasMore as true, so a pager would keep asking. This value
            // is computed before the null-callback check.
            extra.hasMore = rsp?.hasMore() ?: true

            mCallback ?: return

            // Raw items go through StoryConverter. A null response or null data yields an empty
            // list, so rsp == null gives onSuccess([], hasMore = true).
            val books = (rsp?.data as MutableList<Any?>?)?.let { StoryConverter.convert(it) }

            mCallback.onSuccess(books ?: ArrayList(), extra)
        }

        private fun deliverError(error: DJXError, rsp: PagedResponse?) {
            mCallback ?: return

            mCallback.onError(error)
        }
    }

    /**
     * Receives the pages requested by loadStoriesByCategory.
     */
    class CategoryStoryCallback(private val mCallback: INovCallback<List<NovStory>>?) : IApiCallback<PagedResponse> {
        override fun onApiSuccess(rsp: PagedResponse?) {
            deliverResult(rsp)
        }

        override fun onApiFailure(error: DJXError, rsp: PagedResponse?) {
            deliverError(error, rsp)
        }

        private fun deliverResult(rsp: PagedResponse?) {
            val extra = DJXOthers()
            extra.hasMore = rsp?.hasMore() ?: true

            mCallback ?: return

            val books = (rsp?.data as MutableList<Any?>?)?.let { StoryConverter.convert(it) }

            mCallback.onSuccess(books ?: ArrayList(), extra)
        }

        private fun deliverError(error: DJXError, rsp: PagedResponse?) {
            mCallback ?: return

            mCallback.onError(error)
        }
    }

    /**
     * Receives the pages requested by loadStoriesByIds.
     */
    class StoryIdsCallback(private val mCallback: INovCallback<List<NovStory>>?) : IApiCallback<PagedResponse> {
        override fun onApiSuccess(rsp: PagedResponse?) {
            deliverResult(rsp)
        }

        override fun onApiFailure(error: DJXError, rsp: PagedResponse?) {
            deliverError(error, rsp)
        }

        private fun deliverResult(rsp: PagedResponse?) {
            val extra = DJXOthers()
            extra.hasMore = rsp?.hasMore() ?: true

            mCallback ?: return

            val books = (rsp?.data as MutableList<Any?>?)?.let { StoryConverter.convert(it) }

            mCallback.onSuccess(books ?: ArrayList(), extra)
        }

        private fun deliverError(error: DJXError, rsp: PagedResponse?) {
            mCallback ?: return

            mCallback.onError(error)
        }
    }

    /**
     * Receives the pages requested by loadStoriesByIdList.
     */
    class StoryIdListCallback(private val mCallback: INovCallback<List<NovStory>>?) : IApiCallback<PagedResponse> {
        override fun onApiSuccess(rsp: PagedResponse?) {
            deliverResult(rsp)
        }

        override fun onApiFailure(error: DJXError, rsp: PagedResponse?) {
            deliverError(error, rsp)
        }

        private fun deliverResult(rsp: PagedResponse?) {
            val extra = DJXOthers()
            extra.hasMore = rsp?.hasMore() ?: true

            mCallback ?: return

            val books = (rsp?.data as MutableList<Any?>?)?.let { StoryConverter.convert(it) }

            mCallback.onSuccess(books ?: ArrayList(), extra)
        }

        private fun deliverError(error: DJXError, rsp: PagedResponse?) {
            mCallback ?: return

            mCallback.onError(error)
        }
    }

    /**
     * Receives the pages requested by loadFeedStories through StoryFeedClient.
     */
    class FeedStoryCallback(private val mCallback: INovCallback<List<NovStory>>?) : IApiCallback<PagedResponse> {
        override fun onApiSuccess(rsp: PagedResponse?) {
            deliverResult(rsp)
        }

        override fun onApiFailure(error: DJXError, rsp: PagedResponse?) {
            deliverError(error, rsp)
        }

        private fun deliverResult(rsp: PagedResponse?) {
            val extra = DJXOthers()
            extra.hasMore = rsp?.hasMore() ?: true

            mCallback ?: return

            val books = (rsp?.data as MutableList<Any?>?)?.let { StoryConverter.convert(it) }

            mCallback.onSuccess(books ?: ArrayList(), extra)
        }

        private fun deliverError(error: DJXError, rsp: PagedResponse?) {
            mCallback ?: return

            mCallback.onError(error)
        }
    }

    /**
     * Receives the pages requested by loadRecommendStories. Its delivery steps match
     * SearchStoryCallback.
     */
    class RecommendStoryCallback(private val mCallback: INovCallback<List<NovStory>>?) : IApiCallback<PagedResponse>{
        override fun onApiSuccess(rsp: PagedResponse?) {
            deliverResult(rsp)
        }

        override fun onApiFailure(error: DJXError, rsp: PagedResponse?) {
            deliverError(error, rsp)
        }

        private fun deliverResult(rsp: PagedResponse?) {
            val extra = DJXOthers()
            extra.hasMore = rsp?.hasMore() ?: true

            mCallback ?: return

            val books = (rsp?.data as MutableList<Any?>?)?.let { StoryConverter.convert(it) }

            mCallback.onSuccess(books ?: ArrayList(), extra)

        }

        /**
         * Failure forwards the client's DJXError as it is, and no hasMore or data is reported.
         */
        private fun deliverError(error: DJXError, rsp: PagedResponse?) {
            mCallback ?: return

            mCallback.onError(error)
        }

    }
}
