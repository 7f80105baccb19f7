/*
 * Collects event parameters in a JSONObject and posts them with the event name to the report
 * endpoint, as one JSON string field. A successful reply is ignored and a failed one is only
 * logged, so callers get no result.
 */
package com.bytedance.sdk.djx.proguard2.event

import com.bytedance.sdk.djx.net.cb.NetCallback
import com.bytedance.sdk.djx.net.req.NetBuilder
import com.bytedance.sdk.djx.net.req.NetResponse
import com.bytedance.sdk.djx.utils.LG
import com.bytedance.sdk.djx.proguard2.callback.StoryFeedClient
import org.json.JSONObject

/**
 * 埋点事件：create(name).put(key, value)...send()，上报到内容接口
 */
class EventBuilder private constructor(private val event: String) {

    private val params = JSONObject()

    fun put(key: String, value: Any?): EventBuilder {
        // JSONObject.put with a null value removes the key, so nulls never appear in the sent
        // JSON.
        params.put(key, value)
        return this
    }

    fun send() {
        NetBuilder.post("${StoryFeedClient.API_HOST}/api/event/report")
            .param("event", event)
            .param("params", params.toString())
            .go(object : NetCallback<String>() {
                override fun onNetSuccess(net: NetBuilder<out NetBuilder<*>>?, rsp: NetResponse<String?>?) {
                }

                override fun onNetError(net: NetBuilder<out NetBuilder<*>>?, code: Int, msg: String?, t: Throwable?) {
                    LG.w("NovActionApi", "send $event error: code = $code, msg = $msg")
                }
            })
    }

    companion object {
        fun create(event: String): EventBuilder = EventBuilder(event)
    }
}
