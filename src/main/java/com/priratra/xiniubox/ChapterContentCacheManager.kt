/*
 * Stores chapter text as UTF-8 files in a chapter_contents folder under the app cache directory,
 * with one file per chapter URL named by its MD5 hex digest. Both save and load run the same
 * validity check. Text that is empty, shorter than ten characters after trimming, or contains an
 * error keyword is never written, and load deletes such a file when it finds one. getCacheDir
 * creates the folder when it is missing, so callers need no setup step. Each file operation
 * catches its exceptions and falls back to doing nothing, null, false or zero.
 */
package com.priratra.xiniubox

import android.content.Context
import java.io.File
import java.security.MessageDigest

/**
 * 章节内容缓存管理器
 * 
 * 功能：
 * - 验证缓存内容有效性，避免缓存错误信息
 * - 支持批量清理失效的错误缓存
 */
object ChapterContentCacheManager {
    private const val CACHE_DIR_NAME = "chapter_contents"

    private fun getCacheDir(context: Context): File {
        val dir = File(context.cacheDir, CACHE_DIR_NAME)
        // The result of mkdirs is ignored; if it fails, the later file calls throw and their catch
        // blocks handle it.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * 生成缓存文件名（使用MD5避免URL中的特殊字符）
     */
    private fun generateFileName(url: String): String {
        val md5 = MessageDigest.getInstance("MD5")
        val bytes = md5.digest(url.toByteArray())
        // MD5 gives 16 bytes, and %02x prints each byte as two lowercase hex digits (a byte of -1
        // becomes ff), so every name is 32 hex characters plus .txt.
        val hex = bytes.joinToString("") { "%02x".format(it) }
        return "$hex.txt"
    }

    /**
     * 验证内容是否有效（不是错误信息）
     */
    private fun isValidContent(content: String?): Boolean {
        if (content.isNullOrEmpty()) return false
        
        // Padding does not count toward the ten-character minimum: "  加载中  " trims to 3 characters
        // and is rejected.
        val trimmed = content.trim()
        
        // 检查是否是错误信息或过短的内容
        val errorKeywords = listOf(
            "加载失败", "请求失败", "网络错误", "连接超时",
            "请检查网络", "重新打开", "获取失败",
            "解析失败", "服务器错误", "404", "500",
            "error", "Error", "ERROR"
        )
        
        // 内容太短可能是错误
        if (trimmed.length < 10) return false
        
        // 包含错误关键词
        for (keyword in errorKeywords) {
            // This is a substring match, so a keyword anywhere in a long chapter rejects the whole
            // text; with ignoreCase set, the three spellings of error match the same strings.
            if (trimmed.contains(keyword, ignoreCase = true)) {
                android.util.Log.w("ChapterContentCache", "检测到错误提示: $keyword")
                return false
            }
        }
        
        return true
    }
    
    /**
     * 检查内容是否有效（外部可调用）
     */
    fun isContentValid(content: String?): Boolean = isValidContent(content)

    /**
     * 保存章节内容到缓存
     */
    fun save(context: Context, chapterUrl: String, content: String) {
        try {
            // 验证内容有效性
            if (!isValidContent(content)) {
                android.util.Log.w("ChapterContentCache", "内容无效，不缓存: $chapterUrl")
                return
            }
            
            val file = File(getCacheDir(context), generateFileName(chapterUrl))
            // This overwrites any earlier file for the same URL.
            file.writeText(content, Charsets.UTF_8)
            android.util.Log.d("ChapterContentCache", "缓存成功: $chapterUrl (${content.length}字符)")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 从缓存读取章节内容
     * 返回null表示无缓存或内容无效
     */
    fun load(context: Context, chapterUrl: String): String? {
        return try {
            val file = File(getCacheDir(context), generateFileName(chapterUrl))
            if (file.exists()) {
                val content = file.readText(Charsets.UTF_8)
                
                // 验证缓存内容有效性
                if (!isValidContent(content)) {
                    android.util.Log.w("ChapterContentCache", "缓存内容无效，删除: $chapterUrl")
                    // Returning null here leaves load at once, so invalid text never reaches the
                    // caller and a later save can write the slot again.
                    file.delete() // 删除无效缓存
                    return null
                }
                
                content
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 检查是否有缓存
     */
    fun isCached(context: Context, chapterUrl: String): Boolean {
        return try {
            // This checks only that the file exists, not its content, so it can return true while
            // load returns null and deletes the file.
            File(getCacheDir(context), generateFileName(chapterUrl)).exists()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 删除指定章节的缓存
     */
    fun remove(context: Context, chapterUrl: String) {
        try {
            val file = File(getCacheDir(context), generateFileName(chapterUrl))
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 清空所有章节内容缓存
     */
    fun clearAll(context: Context) {
        try {
            val dir = getCacheDir(context)
            dir.deleteRecursively()
            // The empty folder is recreated here, though getCacheDir would also recreate it on its
            // next call.
            dir.mkdirs() // 重新创建目录
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 清理无效的错误缓存
     * @return 清理的文件数量
     */
    fun cleanInvalidCache(context: Context): Int {
        var count = 0
        try {
            val dir = getCacheDir(context)
            if (!dir.exists()) return 0
            
            dir.listFiles()?.forEach { file ->
                if (file.isFile && file.name.endsWith(".txt")) {
                    try {
                        val content = file.readText(Charsets.UTF_8)
                        if (!isValidContent(content)) {
                            file.delete()
                            // The count goes up whether or not delete succeeds, so it reports
                            // files judged invalid or unreadable, not files confirmed removed.
                            count++
                            android.util.Log.d("ChapterContentCache", "清理无效缓存: ${file.name}")
                        }
                    } catch (e: Exception) {
                        // 读取失败的文件也删除
                        file.delete()
                        count++
                        android.util.Log.w("ChapterContentCache", "清理损坏缓存: ${file.name}")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        if (count > 0) {
            android.util.Log.i("ChapterContentCache", "共清理 $count 个无效缓存文件")
        }
        return count
    }

    /**
     * 获取缓存总大小（字节）
     */
    fun getCacheSize(context: Context): Long {
        return try {
            // walkTopDown also visits the directory itself and any nested entries; the isFile
            // filter keeps only file lengths in bytes.
            getCacheDir(context).walkTopDown()
                .filter { it.isFile }
                .map { it.length() }
                .sum()
        } catch (e: Exception) {
            0L
        }
    }
}
