package com.priratra.xiniubox

import org.json.JSONObject

/**
 * The crawl runs on the calling thread, and only the script call is posted to the UI thread.
 */
internal fun WelfareWebViewFragment.fetchCoverAsync(url: String, callbackName: String) {
    val coverUrl = Crawler.fetchCoverFromDetail(url)
    activity?.runOnUiThread {
        // Values are passed as quoted JS string literals so crawled content cannot break out of the call
        webView?.evaluateJavascript("javascript:if(window.$callbackName) { window.$callbackName(${JSONObject.quote(url)}, ${JSONObject.quote(coverUrl.toString())}); }", null)
    }
}
