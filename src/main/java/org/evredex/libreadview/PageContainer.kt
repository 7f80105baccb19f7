/*
 * Exposes the adapter of AbstractPageContainer as a non-null property and lets callers choose the
 * first page to show. Reading adapter before it has been assigned throws IllegalStateException,
 * and assignments go through setInnerAdapter.
 */
package org.evredex.libreadview

import android.content.Context
import android.util.AttributeSet

/**
 * [PageContainer] 提供了翻页功能的简单封装
 *
 */
open class PageContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
): AbstractPageContainer(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * 设置一个adapter, 通过根据不同的pageIndex创建或复用不同的item来实现翻页
     */
    var adapter: Adapter<out ViewHolder>
        get() = innerAdapter ?: throw IllegalStateException("Adapter is not initialized. Did you forget to set it?")
        set(value) { setInnerAdapter(value) }

    /**
     * 设置初始显示的页面的索引
     *
     * PageContainer在初次加载时，将显示 [PageContainer.Adapter.createContent] 函数返回的 LocalViewHolder 中
     * 持有的 View
     *
     * 需要注意的是，在调用该函数前，必须调用setAdapter()对PageContainer进行初始化
     */
    fun initPageIndex(pageIndex: Int) {
        initContainerPageIndex(pageIndex)
        // Runs only after the index is stored; if no adapter is set, the safe call skips the
        // refresh and only the index changes.
        this.innerAdapter?.notifyDataSetChanged()
    }
}
