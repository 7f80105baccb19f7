/*
 * Parses a paged story reply. data becomes a list of the raw array elements, and more records
 * whether the server reported further pages.
 */
package com.bytedance.sdk.djx.proguard2.response

import com.bytedance.sdk.djx.net.api.BaseDjxRsp
import org.json.JSONObject

/**
 * 分页响应，data 为原始书籍记录（JSONObject），由 StoryConverter 转为 NovStory
 */
class PagedResponse : BaseDjxRsp<Any?>() {

    /**
     * Null means the reply had no has_more key, so callers can tell unknown from false.
     */
    private var more: Boolean? = null

    fun hasMore(): Boolean? = more

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(): T = data as T

    class Parser {
        fun parse(json: JSONObject): PagedResponse {
            val rsp = PagedResponse()
            rsp.parseComm(json)
            val array = json.optJSONArray("data")
            if (array != null) {
                val records = ArrayList<Any?>()
                for (i in 0 until array.length()) records.add(array.opt(i))
                rsp.data = records
            }
            if (json.has("has_more")) rsp.more = json.optBoolean("has_more")
            return rsp
        }
    }

    companion object {
        val parser = Parser()
    }
}
