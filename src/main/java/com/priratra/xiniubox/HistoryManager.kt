/*
 * Keeps the reading history as one JSON list in SharedPreferences. saveHistory reads the list,
 * drops any entry with the same book url, puts the new entry first and writes back at most 50
 * entries. getDateLabel turns an entry's time into a short day label.
 */
package com.priratra.xiniubox

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 一条阅读历史：书、读到的章节名、阅读时间
 */
data class HistoryItem(
    val book: Book,
    val chapterName: String,
    val timestamp: Long
)

/**
 * 阅读历史（书架页“历史”Tab），每本书一条，新的在前，最多 50 条
 */
object HistoryManager {
    private const val PREF_NAME = "app_reading_history"
    private const val KEY_HISTORY = "history_list"
    private const val MAX_SIZE = 50

    fun saveHistory(context: Context, book: Book, chapterTitle: String, chapIdx: Int, pageIdx: Int) {
        // 同一本书只保留最新一条
        val list = getHistoryList(context).filter { it.book.url != book.url }.toMutableList()
        // New entries go first, so take keeps the newest 50 and the oldest entry falls off.
        list.add(0, HistoryItem(book, chapterTitle, System.currentTimeMillis()))
        val json = Gson().toJson(list.take(MAX_SIZE))
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_HISTORY, json).apply()
    }

    fun getHistoryList(context: Context): List<HistoryItem> {
        val json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_HISTORY, null)
            ?: return emptyList()
        return try {
            val type = object : TypeToken<List<HistoryItem>>() {}.type
            Gson().fromJson<List<HistoryItem>>(json, type)
        } catch (e: Exception) {
            // A stored value Gson cannot read gives an empty history instead of a crash, and the
            // bad value stays until the next save overwrites it.
            emptyList()
        }
    }

    /** 今天 / 昨天 / yyyy-MM-dd */
    fun getDateLabel(timestamp: Long): String {
        val day = Calendar.getInstance().apply { timeInMillis = timestamp }
        val today = Calendar.getInstance()
        if (sameDay(day, today)) return "今天"
        // Stepping back a day through Calendar also crosses year ends, and sameDay compares both
        // year and day of year, so a time on Dec 31 counts as yesterday on Jan 1.
        today.add(Calendar.DAY_OF_YEAR, -1)
        if (sameDay(day, today)) return "昨天"
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timestamp))
    }

    private fun sameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
