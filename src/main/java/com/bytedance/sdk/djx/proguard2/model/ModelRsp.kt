/*
 * Parses a reply whose data is a single object. parseComm reads the common fields, and data is
 * null when the key is missing or is not an object.
 */
package com.bytedance.sdk.djx.proguard2.model

import com.bytedance.sdk.djx.net.api.BaseDjxRsp
import org.json.JSONObject

/**
 * 单个对象的响应，data 为原始 JSONObject
 */
class ModelRsp : BaseDjxRsp<JSONObject?>() {

    class Parser {
        fun parse(json: JSONObject): ModelRsp {
            val rsp = ModelRsp()
            rsp.parseComm(json)
            rsp.data = json.optJSONObject("data")
            return rsp
        }
    }

    companion object {
        val parser = Parser()
    }
}
