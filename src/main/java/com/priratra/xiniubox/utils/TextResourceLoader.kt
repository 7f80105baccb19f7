/*
 * Reads a whole asset file as UTF-8 text, returning an empty string instead of throwing when the
 * asset can't be opened or read.
 */
package com.priratra.xiniubox.utils

import android.content.Context
import java.io.IOException

object TextResourceLoader {
    fun loadFromAssets(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).use { inputStream ->
                inputStream.bufferedReader(Charsets.UTF_8).readText()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
