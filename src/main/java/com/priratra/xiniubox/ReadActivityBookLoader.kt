package com.priratra.xiniubox

import org.evredex.libreadview.data.BookNode
import org.evredex.libreadview.load.BookLoader

class ReadActivityBookLoader(private val book: Book,
    private val activity: ReadActivity
) : BookLoader {

    // 3.1 初始化目录
    override fun initToc(): org.evredex.libreadview.data.Book {
        val book = org.evredex.libreadview.data.Book(book.title)
        book.id = this.book.url.hashCode()
        for (chapter in activity.chapterList) {
            val libChap = org.evredex.libreadview.data.Chapter(chapter.title)
            // 目录按需加载：所以 libChap 的 paragraphs 将为空！
            // 在 Chapter 中预设一个高效的索引信息来调用 loadChap 方法加载完整章节详情
            libChap.what = chapter.url
            book.addBookNode(libChap as BookNode)
        }
        return book
    }

    // 3.2 加载章节详情
    override fun loadChap(chapter: org.evredex.libreadview.data.Chapter): org.evredex.libreadview.data.Chapter {
        // Chapters without a String in what are returned untouched, with no fetch.
        val chapUrl = chapter.what as? String ?: return chapter
        // A blank cached entry is treated as missing, so empty preloaded content is fetched again
        // here.
        var content = activity.chapterContentCache[chapUrl] ?: ""
        if (content.isBlank()) {
            content = Crawler.getContent(chapUrl)

            // 如果第一次获取为空，可能是防爬虫拦截或解析问题，尝试重试一次
            if (content.isBlank()) {
                try {
                    // This blocks the calling thread for 800 ms; an interrupt is swallowed and the
                    // retry still runs.
                    Thread.sleep(800L) // 冷却时间后重试
                } catch (e: Exception) {
                    // 忽略中断异常
                }
                content = Crawler.getContent(chapUrl)
            }

            // 如果前两次解析都返回为空，向用户显示友好反馈而非毫无反应的空白
            if (content.isBlank()) {
                content = "本章内容为空，可能是网络波动或遭遇防爬虫盾阻拦，请尝试重新加载或更换书源。"
            }

            // The fallback message is cached too, so later loads of this URL show it without
            // fetching again.
            activity.chapterContentCache[chapUrl] = content
        }

        chapter.clearParagraph()
        // Paragraphs are split on blank lines; single newlines stay inside a paragraph, and
        // whitespace-only pieces are dropped.
        val libParas = content.split("\n\n")
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        for (para in libParas) {
            chapter.addParagraph(para)
        }
        return chapter
    }
}
