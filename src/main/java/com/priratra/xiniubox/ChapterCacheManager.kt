/*
 * Caches each book's chapter list as JSON in SharedPreferences, under the key "chapters_" followed
 * by the book URL. `save` overwrites that entry in full. `load` returns an empty list both when
 * the entry is missing and when its JSON cannot be parsed, so callers cannot tell those cases
 * apart. Chapter content is written too whenever it is set.
 */
package com.priratra.xiniubox

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ChapterCacheManager {
    private const val PREF_NAME = "app_chapter_cache"
    private const val KEY_PREFIX = "chapters_"

    fun save(context: Context, bookUrl: String, chapters: List<Chapter>) {
        val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        pref.edit().putString(KEY_PREFIX + bookUrl, Gson().toJson(chapters)).apply()
    }

    fun load(context: Context, bookUrl: String): List<Chapter> {
        val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = pref.getString(KEY_PREFIX + bookUrl, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<Chapter>>() {}.type
            Gson().fromJson(json, type)
        } catch (_: Exception) {
            emptyList()
        }
    }
}
