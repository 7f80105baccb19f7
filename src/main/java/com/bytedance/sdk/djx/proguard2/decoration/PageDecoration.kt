/*
 * Base for reader page decorations drawn around a page. Subclasses receive attach, detach,
 * page-rect adjustment, layout and draw callbacks, and share a decorRect, a paint setup, a 12sp
 * text size and a chapter progress formatter. The ReaderConfig is created once with its defaults
 * and held in a private val, so getReaderConfig returns the same object each time.
 */
package com.bytedance.sdk.djx.proguard2.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.widget.FrameLayout
import com.bytedance.sdk.djx.proguard2.page.PageData
import com.dragon.reader.lib.widget.PageView
import java.util.Locale

/**
 * 阅读页装饰（页眉页脚）基类：decorRect 为装饰区域，getReaderConfig() 为当前阅读设置
 */
abstract class PageDecoration {

    val decorRect = Rect()

    private val readerConfig = ReaderConfig()

    fun getReaderConfig(): ReaderConfig = readerConfig

    abstract fun onAttach(singlePageView: PageView)

    abstract fun onDetach(singlePageView: PageView)

    abstract fun onAdjustPageRect(singlePageView: PageView, pageRect: Rect)

    abstract fun onLayoutDecoration(singlePageView: PageView)

    abstract fun onDrawDecoration(pageData: PageData?, canvas: Canvas, rect: Rect, singlePageView: FrameLayout, paint: Paint)

    /**
     * By default a page is skipped only when it has no data; subclasses may skip more.
     */
    open fun shouldSkipPage(pageData: PageData?): Boolean = pageData == null

    protected fun setupPaint(paint: Paint) {
        // Resetting first keeps color, style or size left on a reused Paint by an earlier draw
        // from carrying over.
        paint.reset()
        paint.isAntiAlias = true
    }

    /**
     * 12sp converted to pixels through the display metrics, so it follows the user's font scale.
     */
    protected fun getTextSize(context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics)

    /**
     * Progress through the chapter, e.g. page index 2 of 8 gives "37.5%".
     */
    protected fun getPagePercent(context: Context, pageData: PageData): String {
        // A chapter with no pages gives an empty string instead of an infinite or invalid
        // percentage.
        if (pageData.count <= 0) return ""
        return String.format(Locale.US, "%.1f%%", (pageData.index + 1) * 100f / pageData.count)
    }

    /**
     * theme: 1 白, 2 黄, 3 绿, 4 蓝, 5 黑
     */
    class ReaderConfig(
        private val footerSpaceDisabled: Boolean = false,
        private val textColor: Int = Color.BLACK,
        private val theme: Int = 1
    ) {
        fun isFooterSpaceDisabled(): Boolean = footerSpaceDisabled

        fun getTextColor(): Int = textColor

        fun getTheme(): Int = theme
    }
}
