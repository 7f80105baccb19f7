/*
 * Keeps a map from page URL to cover image URL as one JSON string in a private SharedPreferences
 * entry, which Gson reads and parses on every call. put rereads the whole map, adds one entry and
 * writes it back with apply, so the save happens asynchronously. getOrFetch checks this cache
 * first and calls Crawler.fetchCoverFromDetail only on a miss, storing non-blank results.
 */
package com.priratra.xiniubox

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 封面缓存管理
 * 简单实现：使用 SharedPreferences 存储 Map<String, String>
 */
object CoverCacheManager {
    private const val PREF_NAME = "app_cover_cache"
    private const val KEY_CACHE = "cover_map"

    private fun loadMap(context: Context): MutableMap<String, String> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_CACHE, null)
        if (json.isNullOrBlank()) return mutableMapOf()
        return try {
            val type = object : TypeToken<Map<String, String>>() {}.type
            Gson().fromJson(json, type) ?: mutableMapOf()
        } catch (e: Exception) {
            // Unparseable JSON gives an empty map, so the next put replaces the stored JSON with a
            // map holding only its new entry.
            mutableMapOf()
        }
    }

    private fun saveMap(context: Context, map: Map<String, String>) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_CACHE, Gson().toJson(map)).apply()
    }

    fun get(context: Context, url: String): String {
        if (url.isBlank()) return ""
        return loadMap(context)[url] ?: ""
    }

    fun put(context: Context, url: String, coverUrl: String) {
        if (url.isBlank() || coverUrl.isBlank()) return
        val map = loadMap(context)
        map[url] = coverUrl
        saveMap(context, map)
    }

    /**
     * 获取封面（优先使用缓存，没有时从详情页抓取并缓存）
     */
    fun getOrFetch(context: Context, url: String): String {
        val cached = get(context, url)
        if (cached.isNotBlank()) return cached
        // 尝试从详情页抓取封面
        val coverUrl = try {
            Crawler.fetchCoverFromDetail(url)
        } catch (_: Throwable) { "" }
        if (coverUrl.isNotBlank()) {
            put(context, url, coverUrl)
        }
        return coverUrl
    }
}
