/*
 * Builds the general story list request from a StoryRequestParams holder. Each filter (keyword,
 * exact keyword, single id, id list, category, request type), plus page and page size, becomes a
 * query parameter of a GET to the list endpoint. The reply goes to StoryFavoriteDataCallback, and
 * fetchStories simply calls request. StoryRequestParams is a mutable holder whose unset object
 * fields stay null and are handed to NetBuilder as null values; page starts at 1 and pageSize at
 * 10.
 */
package com.bytedance.sdk.djx.proguard2.callback;

import com.bytedance.sdk.djx.net.api.IApiCallback;
import com.bytedance.sdk.djx.net.req.NetBuilder;
import com.bytedance.sdk.djx.proguard2.response.PagedResponse;

import java.util.List;

/**
 * 书籍列表接口：按关键词、书籍id、id列表、分类或请求类型分页拉取
 */
public final class StoryRequestClient {

    /**
     * The private constructor leaves only the static methods for callers.
     */
    private StoryRequestClient() {
    }

    public static void request(StoryRequestParams params, IApiCallback<PagedResponse> callback) {
        // The id list is joined with commas, e.g. ["7", "12"] becomes "7,12"; a null list stays
        // null rather than becoming an empty string.
        NetBuilder.get(StoryFeedClient.API_HOST + "/api/story/list")
                .param("keyword", params.getKeyword())
                .param("exact_keyword", params.getExactKeyword())
                .param("story_id", params.getStoryId())
                .param("story_ids", params.getStoryIds() == null ? null : String.join(",", params.getStoryIds()))
                .param("category_id", params.getCategoryId())
                .param("request_type", params.getRequestType())
                .param("page", params.getPage())
                .param("page_size", params.getPageSize())
                .go(new StoryFavoriteDataCallback(callback));
    }

    public static void fetchStories(StoryRequestParams params, IApiCallback<PagedResponse> callback) {
        request(params, callback);
    }

    public static class StoryRequestParams {
        private String keyword;
        private String exactKeyword;
        /**
         * Boxed, so an unset id is null rather than 0.
         */
        private Integer storyId;
        private List<String> storyIds;
        private Integer categoryId;
        /**
         * A primitive, so it is always sent, as 0 when never set.
         */
        private int requestType;
        private int page = 1;
        private int pageSize = 10;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getExactKeyword() {
            return exactKeyword;
        }

        public void setExactKeyword(String exactKeyword) {
            this.exactKeyword = exactKeyword;
        }

        public Integer getStoryId() {
            return storyId;
        }

        public void setStoryId(Integer storyId) {
            this.storyId = storyId;
        }

        public List<String> getStoryIds() {
            return storyIds;
        }

        public void setStoryIds(List<String> storyIds) {
            this.storyIds = storyIds;
        }

        public Integer getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Integer categoryId) {
            this.categoryId = categoryId;
        }

        public int getRequestType() {
            return requestType;
        }

        public void setRequestType(int requestType) {
            this.requestType = requestType;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
