/*
 * Keeps one Book as Gson JSON in private shared preferences; each save overwrites the last, and
 * clearing removes it.
 */
package com.priratra.xiniubox

import android.content.Context
import com.google.gson.Gson

object ReaderHistoryManager {
    private const val PREF_NAME = "app_reader_history"
    private const val KEY_LAST_BOOK = "last_reading_book"

    fun saveLastBook(context: Context, book: Book) {
        val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        sp.edit().putString(KEY_LAST_BOOK, Gson().toJson(book)).apply()
    }

    fun getLastBook(context: Context): Book? {
        val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = sp.getString(KEY_LAST_BOOK, null) ?: return null
        // A missing key or JSON that fails to parse both give null instead of throwing.
        return try {
            Gson().fromJson(json, Book::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun clearLastBook(context: Context) {
        val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        sp.edit().remove(KEY_LAST_BOOK).apply()
    }
}
