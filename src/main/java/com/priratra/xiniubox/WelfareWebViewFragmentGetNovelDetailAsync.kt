package com.priratra.xiniubox

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

internal fun WelfareWebViewFragment.getNovelDetailAsync(url: String, callbackName: String) {
    try {
        val result = Crawler.fetchNovelDetailMeta(url)
        val json = JSONObject().apply {
            put("intro", result.first)
            val arr = JSONArray()
            result.second.forEach { chapter ->
                arr.put(JSONObject().apply {
                    put("title", chapter.title)
                    put("url", chapter.url)
                })
            }
            put("chapters", arr)
        }
        val jsonString = json.toString()
        // Base64 keeps quotes and newlines out of the JS literal, and atob, escape and
        // decodeURIComponent restore the UTF-8 text.
        val encoded = Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        activity?.runOnUiThread {
            webView?.evaluateJavascript("javascript:if(window.$callbackName) { window.$callbackName(decodeURIComponent(escape(atob('$encoded')))); }", null)
        }
    } catch (e: Exception) {
        activity?.runOnUiThread {
            webView?.evaluateJavascript("javascript:if(window.$callbackName) { window.$callbackName('{\"intro\":\"获取失败\",\"chapters\":[]}'); }", null)
        }
    }
}
