/*
 * Turns a string network result into IApiCallback<ModelRsp> calls. Transport errors are wrapped by
 * StoryFeedClient.buildError with the request builder. A JSON body goes through ModelRsp.parser,
 * and isOk picks onApiSuccess or onApiFailure. When onApiFailure receives the parsed response, the
 * DJXError comes from toDJXError and carries the request id taken from the response headers. An
 * unparseable body and any thrown exception are both reported as code -3 with net, and no response
 * is passed.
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

import com.bytedance.sdk.djx.proguard2.model.ModelRsp

class ModelRspCallback(private val callback: IApiCallback<ModelRsp>?) : NetCallback<String>() {
    override fun onNetError(net: NetBuilder<out NetBuilder<*>>?, code: Int, msg: String?, t: Throwable?) {
        // With no callback, transport errors are dropped.
        if (callback == null) return
        callback.onApiFailure(StoryFeedClient.buildError(code, msg, net), null)
    }

    override fun onNetSuccess(net: NetBuilder<out NetBuilder<*>>?, rsp: NetResponse<String?>?) {
        try {
            // A null rsp hands null data to JSON.build; a null result takes the -3 branch.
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
            val rsp = ModelRsp.parser.parse(json)
            if (rsp.isOk()) {
                callback?.onApiSuccess(rsp)
            } else {
                val code = rsp.code
                val msg = if (TextUtils.isEmpty(rsp.msg)) ErrCode.msg(code) else rsp.msg

                val err = rsp.toDJXError()
                // A null net passes null headers into injectReqId.
                NetUtils.injectReqId(err, net?.mResponseHeaders)
                callback?.onApiFailure(err, rsp)
            }
        } catch (e: Throwable) {
            // Catches throws from the parser, toDJXError, injectReqId and the callback itself,
            // then reports -3.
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
