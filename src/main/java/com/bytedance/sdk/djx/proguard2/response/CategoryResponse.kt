/*
 * Parses the category list reply into a tree of NovCategory objects by walking children
 * recursively. getData hands the list back as whatever type the caller asks for, without a check.
 */
package com.bytedance.sdk.djx.proguard2.response

import com.bytedance.sdk.djx.net.api.BaseDjxRsp
import com.bytedance.sdk.nov.api.model.NovCategory
import org.json.JSONArray
import org.json.JSONObject

/**
 * 分类列表响应，data 为 NovCategory 列表（含子分类）
 */
class CategoryResponse : BaseDjxRsp<Any?>() {

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(): T = data as T

    class Parser {
        fun parse(json: JSONObject): CategoryResponse {
            val rsp = CategoryResponse()
            rsp.parseComm(json)
            // When data is missing or is not an array, data stays null rather than becoming an
            // empty list.
            rsp.data = json.optJSONArray("data")?.let { toCategories(it) }
            return rsp
        }

        private fun toCategories(array: JSONArray): MutableList<NovCategory> {
            val list = ArrayList<NovCategory>()
            for (i in 0 until array.length()) {
                // Entries that are not objects are dropped, and a missing children array leaves
                // children null.
                val item = array.optJSONObject(i) ?: continue
                val category = NovCategory()
                category.id = item.optInt("id")
                category.name = item.optString("name")
                category.children = item.optJSONArray("children")?.let { toCategories(it) }
                list.add(category)
            }
            return list
        }
    }

    companion object {
        val parser = Parser()
    }
}
