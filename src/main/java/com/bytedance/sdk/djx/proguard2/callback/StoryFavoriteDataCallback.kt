/*
 * Turns a string network result into IApiCallback<PagedResponse> calls in the same order as
 * StoryFavoriteCallback. Transport errors go through StoryFeedClient.buildError with the request
 * builder. A JSON body is parsed by PagedResponse.parser, and isOk decides the branch. On failure,
 * the response is delivered together with a toDJXError error carrying the request id from the
 * headers. Unparseable bodies and thrown exceptions both become code -3 with net and no response.
 */
package com.bytedance.sdk.djx.proguard2.callback

import android.text.TextUtils

import com.bytedance.sdk.djx.net.api.ErrCode
import com.bytedance.sdk.djx.net.api.IApiCallback
import com.bytedance.sdk.djx.net.cb.NetCallback
import com.bytedance.sdk.djx.net.req.NetBuilder
import com.bytedance.sdk.djx.net.req.NetResponse
import com.bytedance.sdk.djx.utils.JSON
import com.bytedance.sdk.djx.utils.LG
import com.bytedance.sdk.djx.utils.NetUtils

import com.bytedance.sdk.djx.proguard2.response.PagedResponse

class StoryFavoriteDataCallback(private val callback: IApiCallback<PagedResponse>?) : NetCallback<String>() {
    override fun onNetError(net: NetBuilder<out NetBuilder<*>>?, code: Int, msg: String?, t: Throwable?) {
        // Returns early when no callback was given, so the transport error is dropped.
        if (callback == null) return
        callback.onApiFailure(StoryFeedClient.buildError(code, msg, net), null)
    }

    override fun onNetSuccess(net: NetBuilder<out NetBuilder<*>>?, rsp: NetResponse<String?>?) {
        try {
            // rsp?.data means a null response reaches JSON.build as null data.
            val json = JSON.build(rsp?.data)
            if (json == null) {
                LG.w("NovActionApi", "postStoryFavorite error: code = -3, msg = ${ErrCode.msg(-3)}")
                callback?.apply {
                    onApiFailure(
                        StoryFeedClient.buildError(-3, ErrCode.msg(-3), net),
                        null
                    )
                }
                return
            }
            val rsp = PagedResponse.parser.parse(json)
            if (rsp.isOk()) {
                callback?.onApiSuccess(rsp)
            } else {
                val code = rsp.code
                val msg = if (TextUtils.isEmpty(rsp.msg)) ErrCode.msg(code) else rsp.msg

                val err = rsp.toDJXError()
                // Request id from the response headers is copied onto the error; a null net passes
                // null.
                NetUtils.injectReqId(err, net?.mResponseHeaders)
                callback?.onApiFailure(err, rsp)
            }
        } catch (e: Throwable) {
            // Reached by throws from the parser, toDJXError, injectReqId or the callback's own
            // methods.
            LG.e("NovActionApi", "callback error", e)
            callback?.apply {
                onApiFailure(
                    StoryFeedClient.buildError(-3, ErrCode.msg(-3), net),
                    null
                )
            }
        }
    }
}
