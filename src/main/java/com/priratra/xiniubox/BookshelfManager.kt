/*
 * Stores the bookshelf as a single JSON array of `Book` in SharedPreferences. Each operation loads
 * the whole list through `getAllBooks`, changes it, and writes the whole list back through
 * `saveBooks`; nothing is cached in memory between calls. Books are matched by URL when adding or
 * looking up, and by URL or id when removing. New books are placed at the front.
 */
package com.priratra.xiniubox

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object BookshelfManager {
    private const val PREF_NAME = "app_bookshelf"
    private const val KEY_BOOKS = "my_books"

    fun getAllBooks(context: Context): MutableList<Book> {
        val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = pref.getString(KEY_BOOKS, null)
        val list = if (json != null) {
            try {
                val type = object : TypeToken<MutableList<Book>>() {}.type
                val list = Gson().fromJson<MutableList<Book>>(json, type)
                // A book with `addedTime` 0 gets the current time in the returned list. The time
                // is stored only when some later call saves the list.
                list.forEach { if (it.addedTime == 0L) it.addedTime = System.currentTimeMillis() }
                list
            } catch (e: Exception) {
                mutableListOf()
            }
        } else {
            mutableListOf()
        }
        // A missing entry is saved back as an empty array; unparsable JSON is left in place.
        if (json == null) {
            saveBooks(context, list)
        }
        return list
    }

    fun addBook(context: Context, book: Book) {
        val list = getAllBooks(context)
        // If the URL is already on the shelf, nothing is saved and the existing entry stays as it
        // is.
        if (list.none { it.url == book.url }) {
            book.addedTime = System.currentTimeMillis()
            // 若没有封面，尝试从详情页抓取一次
            if (book.coverUrl.isBlank()) {
                // The fetch runs on the calling thread, and any exception from it leaves the cover
                // empty.
                book.coverUrl = runCatching { Crawler.fetchCoverFromDetail(book.url) }.getOrDefault("")
            }
            list.add(0, book)
            saveBooks(context, list)
        }
    }

    fun removeBooks(context: Context, booksToDelete: List<Book>) {
        val list = getAllBooks(context)
        // A stored book is removed if either its URL or its id matches any book to delete.
        list.removeAll { book -> booksToDelete.any { del -> del.url == book.url || del.id == book.id } }
        saveBooks(context, list)
    }

    fun isBookOnShelf(context: Context, bookUrl: String): Boolean {
        return getAllBooks(context).any { it.url == bookUrl }
    }

    private fun saveBooks(context: Context, list: List<Book>) {
        val json = Gson().toJson(list)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_BOOKS, json).apply()
    }
}
