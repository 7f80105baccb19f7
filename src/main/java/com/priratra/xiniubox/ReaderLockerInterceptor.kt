/*
 * Decides for each chapter whether the reader must show its locker page before the text.
 */
package com.priratra.xiniubox

import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor
import com.bytedance.sdk.nov.api.model.NovStory

/**
 * 阅读器插入解锁页：第一章免费，之后的章节需解锁
 */
class ReaderLockerInterceptor : INovLockerInterceptor {

    /**
     * A chapterIndex of 1 or less stays open. Any index from 2 up is locked.
     */
    override fun needLock(story: NovStory, chapterIndex: Int): Boolean = chapterIndex > 1
}
