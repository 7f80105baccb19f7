/*
 * Requests the category list from the content API and reports the result to an optional
 * IApiCallback. fetchCategories sends the GET and hands the reply to CategoryCallback, which
 * parses the body with CategoryResponse.parser and then calls onApiSuccess or onApiFailure. Each
 * failure path attaches the reply's request id, either through StoryFeedClient.buildError or
 * through NetUtils.injectReqId on the response's own error.
 */
package com.bytedance.sdk.djx.proguard2.callback

import com.bytedance.sdk.djx.net.api.ErrCode
import com.bytedance.sdk.djx.net.api.IApiCallback
import com.bytedance.sdk.djx.net.cb.NetCallback
import com.bytedance.sdk.djx.net.req.NetBuilder
import com.bytedance.sdk.djx.net.req.NetResponse
import com.bytedance.sdk.djx.utils.JSON
import com.bytedance.sdk.djx.utils.LG
import com.bytedance.sdk.djx.utils.NetUtils

import com.bytedance.sdk.djx.proguard2.response.CategoryResponse

/**
 * 分类接口
 */
object CategoryClient {

    fun fetchCategories(callback: IApiCallback<CategoryResponse>?) {
        NetBuilder.get("${StoryFeedClient.API_HOST}/api/category/list")
            .go(CategoryCallback(callback))
    }

    /**
     * Parses the body into a CategoryResponse, in the same flow as the other response callbacks.
     */
    private class CategoryCallback(private val callback: IApiCallback<CategoryResponse>?) : NetCallback<String>() {
        override fun onNetError(net: NetBuilder<out NetBuilder<*>>?, code: Int, msg: String?, t: Throwable?) {
            // With no callback there is nobody to tell, so the error is not even built.
            if (callback == null) return
            callback.onApiFailure(StoryFeedClient.buildError(code, msg, net), null)
        }

        override fun onNetSuccess(net: NetBuilder<out NetBuilder<*>>?, rsp: NetResponse<String?>?) {
            try {
                val json = JSON.build(rsp?.data)
                // When JSON.build gives null, the failure is reported as code -3 with no response
                // attached.
                if (json == null) {
                    LG.w("NovActionApi", "fetchCategories error: code = -3, msg = ${ErrCode.msg(-3)}")
                    callback?.onApiFailure(StoryFeedClient.buildError(-3, ErrCode.msg(-3), net), null)
                    return
                }
                val rsp = CategoryResponse.parser.parse(json)
                // A reply that parsed can still carry a server-side error; its own error is used
                // then, and the parsed response is passed along with it.
                if (rsp.isOk()) {
                    callback?.onApiSuccess(rsp)
                } else {
                    val err = rsp.toDJXError()
                    NetUtils.injectReqId(err, net?.mResponseHeaders)
                    callback?.onApiFailure(err, rsp)
                }
            } catch (e: Throwable) {
                LG.e("NovActionApi", "callback error", e)
                callback?.onApiFailure(StoryFeedClient.buildError(-3, ErrCode.msg(-3), net), null)
            }
        }
    }
}
