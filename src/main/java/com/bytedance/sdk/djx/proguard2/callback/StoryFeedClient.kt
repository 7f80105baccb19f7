/*
 * Holds the content API host and the error builder that CategoryClient also uses, and sends the
 * story list and story flag requests. fetchFeed and fetchRecommend hit the same list endpoint.
 * They differ only in request_type (1 or 2) and in the callback class that handles the reply.
 */
package com.bytedance.sdk.djx.proguard2.callback

import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.net.api.BaseRsp
import com.bytedance.sdk.djx.net.api.ErrCode
import com.bytedance.sdk.djx.net.api.IApiCallback
import com.bytedance.sdk.djx.net.req.NetBuilder
import com.bytedance.sdk.djx.utils.NetUtils

import com.bytedance.sdk.djx.proguard2.response.PagedResponse

/**
 * 信息流 / 推荐 / 标记接口
 */
object StoryFeedClient {

    const val API_HOST = "https://content-api.example"

    /**
     * Builds a transport error; the request id of the reply headers, if any, is attached.
     */
    fun buildError(code: Int, msg: String?, net: NetBuilder<out NetBuilder<*>>?): DJXError {
        // A null or empty message falls back to ErrCode's text for the code.
        val error = DJXError.build(code, if (msg.isNullOrEmpty()) ErrCode.msg(code) else msg)
        NetUtils.injectReqId(error, net?.mResponseHeaders)
        return error
    }

    fun fetchFeed(page: Int, pageSize: Int, callback: IApiCallback<PagedResponse>?) {
        NetBuilder.get("$API_HOST/api/story/list")
            .param("request_type", 1)
            .param("page", page)
            .param("page_size", pageSize)
            .go(StoryFavoriteDataCallback(callback))
    }

    fun fetchRecommend(page: Int, pageSize: Int, callback: IApiCallback<PagedResponse>?) {
        NetBuilder.get("$API_HOST/api/story/list")
            .param("request_type", 2)
            .param("page", page)
            .param("page_size", pageSize)
            .go(StoryFavoriteCallback(callback))
    }

    /**
     * The flag goes out as the integer 1 for true or 0 for false, and the reply is read as a plain
     * BaseRsp.
     */
    fun updateStoryFlag(storyId: String, flag: Boolean, callback: IApiCallback<BaseRsp>?) {
        NetBuilder.post("$API_HOST/api/story/flag")
            .param("story_id", storyId)
            .param("flag", if (flag) 1 else 0)
            .go(BaseRspCallback(callback))
    }
}
