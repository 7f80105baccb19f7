/*
 * Turns a string network result into IApiCallback<BaseRsp> calls. Transport errors go to
 * StoryFeedClient.buildError along with the request builder. A response body is parsed as JSON and
 * wrapped in a BaseDjxRsp, and the isOk check picks success or failure. An unparseable body and
 * any thrown exception both end as code -3 with ErrCode's text for it.
 */
package com.bytedance.sdk.djx.proguard2.callback

import android.text.TextUtils

import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.net.api.BaseDjxRsp
import com.bytedance.sdk.djx.net.api.BaseRsp
import com.bytedance.sdk.djx.net.api.ErrCode
import com.bytedance.sdk.djx.net.api.IApiCallback
import com.bytedance.sdk.djx.net.cb.NetCallback
import com.bytedance.sdk.djx.net.req.NetBuilder
import com.bytedance.sdk.djx.net.req.NetResponse
import com.bytedance.sdk.djx.utils.JSON
import com.bytedance.sdk.djx.utils.LG
import com.bytedance.sdk.djx.utils.NetUtils

class BaseRspCallback(private val callback: IApiCallback<BaseRsp>?) : NetCallback<String>() {
    override fun onNetError(net: NetBuilder<out NetBuilder<*>>?, code: Int, msg: String?, t: Throwable?) {
        // With a null callback, transport errors are ignored here, and in onNetSuccess every
        // delivery is skipped by safe calls.
        if (callback == null) return
        callback.onApiFailure(StoryFeedClient.buildError(code, msg, net), null)
    }

    override fun onNetSuccess(net: NetBuilder<out NetBuilder<*>>?, rsp: NetResponse<String?>?) {
        try {
            val json = JSON.build(rsp?.data)
            if (json == null) {
                LG.w("NovActionApi", "postStoryFavorite error: code = -3, msg = ${ErrCode.msg(-3)}")
                // Built with DJXError.build, so unlike the catch block this error does not receive
                // net.
                callback?.apply { onApiFailure(DJXError.build(-3, ErrCode.msg(-3)), null) }
                return
            }
            // Only parseComm is applied, so success hands back this bare BaseDjxRsp.
            val rsp = BaseDjxRsp<Any>().apply {parseComm(json)}
            if (rsp.isOk()) {
                callback?.onApiSuccess(rsp)
            } else {
                val code = rsp.code
                val msg = if (TextUtils.isEmpty(rsp.msg)) ErrCode.msg(code) else rsp.msg

                val err = rsp.toDJXError()
                // Copies a request id from the response headers into the error before it is
                // delivered.
                NetUtils.injectReqId(err, net?.mResponseHeaders)
                callback?.onApiFailure(err, rsp)
            }
        } catch (e: Throwable) {
            // Any Throwable thrown by parsing, toDJXError, injectReqId or the callback's own
            // handlers lands here.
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
