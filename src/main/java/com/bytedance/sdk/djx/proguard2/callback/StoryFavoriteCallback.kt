/*
 * Turns a string network result into IApiCallback<PagedResponse> calls. Transport errors become
 * StoryFeedClient.buildError with the request builder. A JSON body is parsed by
 * PagedResponse.parser, and isOk sends the parsed page to onApiSuccess or a toDJXError error to
 * onApiFailure. Before that error is delivered, the request id is copied into it from the response
 * headers. Bodies that fail JSON parsing and exceptions from any later step are both reported as
 * code -3 with net.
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

class StoryFavoriteCallback(private val callback: IApiCallback<PagedResponse>?) : NetCallback<String>() {
    override fun onNetError(net: NetBuilder<out NetBuilder<*>>?, code: Int, msg: String?, t: Throwable?) {
        // A null callback drops transport errors; later deliveries are skipped by safe calls.
        if (callback == null) return
        callback.onApiFailure(StoryFeedClient.buildError(code, msg, net), null)
    }

    override fun onNetSuccess(net: NetBuilder<out NetBuilder<*>>?, rsp: NetResponse<String?>?) {
        try {
            // If JSON.build returns null, the request fails with -3 and the response object is not
            // passed on.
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
                // net may be null, in which case null headers reach injectReqId.
                NetUtils.injectReqId(err, net?.mResponseHeaders)
                callback?.onApiFailure(err, rsp)
            }
        } catch (e: Throwable) {
            // Any Throwable from parsing, toDJXError, injectReqId or the callback's own methods is
            // turned into -3 here.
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
