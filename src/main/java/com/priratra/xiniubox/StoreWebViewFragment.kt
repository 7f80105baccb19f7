/*
 * Hosts a full-screen WebView for a store page, with currentUrl as the shared state. updateUrl may
 * set currentUrl before or after the view exists, and onCreateView loads it, falling back to the
 * cached_tab0_link_0 preference when it is still blank. handleBackPressed lets the host route the
 * back key into the page history.
 */
package com.priratra.xiniubox

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * H5 商店页（底部 tab 6）：打开远端配置下发的 tab0_link_0 链接，启动时先用缓存的链接
 */
class StoreWebViewFragment : Fragment() {

    private var webView: WebView? = null
    private var currentUrl: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val wv = WebView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // 页面内跳转留在本 WebView 中
            webViewClient = WebViewClient()
        }
        webView = wv
        // The cache is read only when updateUrl has not already supplied an address, so an address
        // set before the view existed is kept.
        if (currentUrl.isBlank()) {
            currentUrl = requireContext().getSharedPreferences("store_webview_config", Context.MODE_PRIVATE)
                .getString("cached_tab0_link_0", "") ?: ""
        }
        if (currentUrl.isNotBlank()) wv.loadUrl(currentUrl)
        return wv
    }

    /**
     * 远端配置拉到新链接时调用；视图未创建时先记下，创建后加载
     */
    fun updateUrl(url: String) {
        // An unchanged address returns early, so repeated config pushes do not reload the page.
        if (url == currentUrl) return
        currentUrl = url
        webView?.loadUrl(url)
    }

    /**
     * 返回键：WebView 有历史则后退并消费
     */
    fun handleBackPressed(): Boolean {
        val wv = webView ?: return false
        if (wv.canGoBack()) {
            wv.goBack()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
