package com.priratra.xiniubox

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * The callback runs once per search, either with a Base64-encoded JSON array of results or with
 * '[]' on any exception.
 */
internal suspend fun WelfareWebViewFragment.searchNovelAsync(keyword: String, callbackName: String) {
    try {
        val results = Crawler.searchNovel(keyword)
        val json = results.map {
            JSONObject().apply {
                put("title", it.title)
                put("url", it.url)
                put("coverUrl", it.coverUrl)
                put("author", it.author)
                put("source", it.source)
            }
        }
        val jsonString = JSONArray(json).toString()
        val encoded = Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        activity?.runOnUiThread {
            val js = "javascript:if(window.$callbackName) { window.$callbackName(decodeURIComponent(escape(atob('$encoded')))); }"
            webView?.evaluateJavascript(js, null)
        }
    } catch (e: Exception) {
        activity?.runOnUiThread {
            webView?.evaluateJavascript("javascript:if(window.$callbackName) { window.$callbackName('[]'); }", null)
        }
    }
}
