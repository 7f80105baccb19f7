/*
 * Persists ReaderProgress per book as Gson JSON in private SharedPreferences, one entry per
 * bookUrl, so a later save for the same URL replaces the earlier one.
 */
package com.priratra.xiniubox

import android.content.Context
import com.google.gson.Gson

object ReaderProgressManager {

    private const val PREF_NAME = "app_reader_progress"
    private const val KEY_PREFIX = "progress_"

    fun save(context: Context, progress: ReaderProgress) {
        val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        sp.edit()
            .putString(KEY_PREFIX + progress.bookUrl, Gson().toJson(progress))
            .apply()
    }

    fun get(context: Context, bookUrl: String): ReaderProgress? {
        val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = sp.getString(KEY_PREFIX + bookUrl, null) ?: return null

        return try {
            Gson().fromJson(json, ReaderProgress::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
