package org.evredex.libreadview

/**
 * 书籍浏览器
 *
 * 假设一本小说有4章，每章有3页，且chapIndex从0开始，chapPageIndex也从0开始，
 * 若用户阅读的是第2章的第3页，那么chapIndex就是1，chapPageIndex就是2
 */
interface BookNavigator {

    /**
     * Valid chapIndex values run from 0 to chapCount - 1; with 4 chapters that is 0..3.
     */
    val chapCount: Int

    val curChapIndex: Int

    /**
     * Zero-based page within the current chapter, always below curChapPageCount; the third page
     * gives 2.
     */
    val curChapPageIndex: Int

    val curChapPageCount: Int

    fun getChapTitle(chapIndex: Int): String

    /**
     * 根据 chapIndex 和 chapPageIndex 导航一个 **有效的** 阅读位置
     *
     * @return 如果为有效的阅读位置，则按照指定的chapIndex和chapPageIndex进行导航，并返回true；
     *         否则，不进行导航，并返回false
     */
    fun navigateBook(chapIndex: Int, chapPageIndex: Int): Boolean

    /**
     * 将阅读器跳转到参数指定章节的第0页
     *
     * @return 如果指定章节存在，则导航到指定章节并返回true，否则返回false。
     */
    fun navigateToChapter(chapIndex: Int): Boolean

    /**
     * 阅读器导航至下一章
     */
    fun navigateToNextChapter(): Boolean

    /**
     * 阅读器导航至上一章
     */
    fun navigateToPrevChapter(): Boolean
}
