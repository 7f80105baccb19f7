/*
 * Turns a string network result into IApiCallback<BaseRsp> calls by parsing the body as JSON into
 * a BaseDjxRsp and branching on isOk. Transport errors go to StoryFeedClient.buildError with the
 * request builder. This file differs from BaseRspCallback in only one place. An unparseable body
 * is built through StoryFeedClient.buildError with net, while a thrown exception falls back to a
 * bare DJXError.build. Both use code -3.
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

class BaseRspFallbackCallback(private val callback: IApiCallback<BaseRsp>?) : NetCallback<String>() {
    override fun onNetError(net: NetBuilder<out NetBuilder<*>>?, code: Int, msg: String?, t: Throwable?) {
        // A null callback makes this a no-op, and later deliveries are skipped through safe calls.
        if (callback == null) return
        callback.onApiFailure(StoryFeedClient.buildError(code, msg, net), null)
    }

    override fun onNetSuccess(net: NetBuilder<out NetBuilder<*>>?, rsp: NetResponse<String?>?) {
        try {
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
            // Only the common fields read by parseComm are filled before isOk is checked.
            val rsp = BaseDjxRsp<Any>().apply {parseComm(json)}
            if (rsp.isOk()) {
                callback?.onApiSuccess(rsp)
            } else {
                val code = rsp.code
                val msg = if (TextUtils.isEmpty(rsp.msg)) ErrCode.msg(code) else rsp.msg

                val err = rsp.toDJXError()
                // Request id from the response headers is copied into the error before the
                // callback sees it.
                NetUtils.injectReqId(err, net?.mResponseHeaders)
                callback?.onApiFailure(err, rsp)
            }
        } catch (e: Throwable) {
            LG.e("NovActionApi", "callback error", e)
            // Unlike the empty-body path, this error is built without net.
            callback?.apply { onApiFailure(DJXError.build(-3, ErrCode.msg(-3)), null) }
        }
    }
}
