/*
 * Reads and writes the reader's global display settings in one private SharedPreferences file.
 * Each setting has a getter that falls back to a built-in default when nothing is stored, and a
 * setter that queues an asynchronous write with apply(). A get right after a save still returns
 * the new value from the in-memory copy, so callers need no particular order.
 */
package com.priratra.xiniubox

import android.content.Context

object ReaderSettingsManager {
    /**
     * Every getter and setter uses this file name, so changing it would leave previously stored
     * values unread.
     */
    private const val PREF_NAME = "reader_global_settings"

    /**
     * Font and title sizes are stored as floats and the rest as ints; each key must be read with
     * the same type it was written with, or SharedPreferences throws ClassCastException.
     */
    private const val KEY_FONT_SIZE = "font_size"
    private const val KEY_TITLE_SIZE = "title_size"
    private const val KEY_LINE_SPACING = "line_spacing"
    private const val KEY_PARAGRAPH_SPACING = "paragraph_spacing"
    private const val KEY_PAGE_PADDING = "page_padding"
    private const val KEY_BG_COLOR = "bg_color"
    private const val KEY_PAGE_EFFECT = "page_effect"

    /**
     * Defaults are returned only when a key is absent and are never written back into storage.
     */
    private const val DEFAULT_FONT_SIZE = 18f
    private const val DEFAULT_TITLE_SIZE = 20f
    private const val DEFAULT_LINE_SPACING = 8
    private const val DEFAULT_PARAGRAPH_SPACING = 12
    private const val DEFAULT_PAGE_PADDING = 12
    /**
     * The Long literal is narrowed with toInt, which keeps the low 32 bits, so a value above
     * Int.MAX_VALUE such as this one becomes a negative Int that Android color APIs read as the
     * same ARGB color.
     */
    private const val DEFAULT_BG_COLOR = 0xFFF7F0E2.toInt()
    /**
     * Page effect is a plain Int with no range check, so any value passed to savePageEffect comes
     * back unchanged.
     */
    private const val DEFAULT_PAGE_EFFECT = 0

    fun getFontSize(context: Context): Float =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getFloat(KEY_FONT_SIZE, DEFAULT_FONT_SIZE)

    fun saveFontSize(context: Context, fontSize: Float) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putFloat(KEY_FONT_SIZE, fontSize).apply()
    }

    fun getTitleSize(context: Context): Float =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getFloat(KEY_TITLE_SIZE, DEFAULT_TITLE_SIZE)

    fun saveTitleSize(context: Context, titleSize: Float) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putFloat(KEY_TITLE_SIZE, titleSize).apply()
    }

    fun getLineSpacing(context: Context): Int =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_LINE_SPACING, DEFAULT_LINE_SPACING)

    fun saveLineSpacing(context: Context, lineSpacing: Int) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_LINE_SPACING, lineSpacing).apply()
    }

    fun getParagraphSpacing(context: Context): Int =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_PARAGRAPH_SPACING, DEFAULT_PARAGRAPH_SPACING)

    fun saveParagraphSpacing(context: Context, paragraphSpacing: Int) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_PARAGRAPH_SPACING, paragraphSpacing).apply()
    }

    fun getPagePadding(context: Context): Int =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_PAGE_PADDING, DEFAULT_PAGE_PADDING)

    fun savePagePadding(context: Context, pagePadding: Int) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_PAGE_PADDING, pagePadding).apply()
    }

    fun getBgColor(context: Context): Int =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_BG_COLOR, DEFAULT_BG_COLOR)

    fun saveBgColor(context: Context, bgColor: Int) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_BG_COLOR, bgColor).apply()
    }

    fun getPageEffect(context: Context): Int =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_PAGE_EFFECT, DEFAULT_PAGE_EFFECT)

    fun savePageEffect(context: Context, pageEffect: Int) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_PAGE_EFFECT, pageEffect).apply()
    }
}
