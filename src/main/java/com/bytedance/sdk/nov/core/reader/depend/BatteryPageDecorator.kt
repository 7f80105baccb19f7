/*
 * Draws a page footer with the reading progress on the left and the clock and a battery icon on
 * the right, the icon filled to the current charge. On attach, a broadcast receiver stores the
 * battery fraction and redraws the page on battery changes and minute ticks, and detach
 * unregisters it. onAdjustPageRect trims the reserved height off each page view's rect,
 * onLayoutDecoration places the icon, and onDrawDecoration paints from that layout, so the layout
 * step must run before drawing. The icon bitmap is cached per theme value.
 */
package com.bytedance.sdk.nov.core.reader.depend

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.widget.FrameLayout
import com.bytedance.sdk.djx.proguard2.decoration.PageDecoration
import com.bytedance.sdk.djx.proguard2.page.PageData
import com.bytedance.sdk.djx.proguard2.special.FooterlessPageData
import com.dragon.reader.lib.util.AbstractReceiver
import com.dragon.reader.lib.util.ReaderUtils
import com.dragon.reader.lib.widget.PageView
import com.pangle.cn.pangrowth.nov.sdk.R
import java.util.Date

class BatteryPageDecorator : PageDecoration() {
    /**
     * Fraction of full charge in 0..1, which scales the width of the filled bar inside the icon.
     */
    private var batteryLevel = 0F
    private var reservedHeight: Int = 0
    private var receiver: AbstractReceiver? = null
    private var iconRect: Rect = Rect()
    private var levelRect: Rect = Rect()
    private var batteryBitmap: Bitmap? = null
    private var lastIconLevel: Int = 0

    // hash codes of page views whose rect already had the bottom space reserved
    private val decoratedPages = hashSetOf<Int>()

    fun setBatteryLevel(level: Float) {
        this.batteryLevel = level
    }

    fun setReservedHeight(reservedHeight: Int) {
        this.reservedHeight = reservedHeight
    }

    /**
     * A receiver is built only while none exists, so repeated attaches register it once; it takes
     * the application context so it does not hold the view's context.
     */
    override fun onAttach(singlePageView: PageView) {
        if (receiver == null) {
            val context =
                singlePageView.context.applicationContext

            // redraws the page when the battery level changes or the minute ticks
            receiver = object : AbstractReceiver(context) {
                override fun onReceiveAction(
                    context: Context,
                    intent: Intent,
                    action: String
                ) {
                    if (action == Intent.ACTION_BATTERY_CHANGED) {
                        val level: Int = intent.getIntExtra("level", 0)
                        val scale: Int = intent.getIntExtra("scale", 0)
                        // The fraction is level over scale, so level 45 with scale 100 stores
                        // 0.45.
                        setBatteryLevel((level * 1.0 / scale).toFloat())
                        ReaderUtils.refreshView(singlePageView)
                    } else if (action == Intent.ACTION_TIME_TICK) {
                        ReaderUtils.refreshView(singlePageView)
                    }
                }
            }
            receiver?.register(true,*arrayOf(
                Intent.ACTION_BATTERY_CHANGED,
                Intent.ACTION_TIME_TICK)
            )
        }
    }

    /**
     * Clearing the field lets a later attach register a new receiver.
     */
    override fun onDetach(singlePageView: PageView) {
        receiver?.let {
            it.unregister()
            receiver = null
        }
    }

    override fun onAdjustPageRect(singlePageView: PageView, pageRect: Rect) {
        // Keying on the view's hash code keeps repeated calls for the same view from shrinking its
        // rect more than once.
        if (!getReaderConfig().isFooterSpaceDisabled() && !decoratedPages.contains(singlePageView.hashCode())) {
            decoratedPages.add(singlePageView.hashCode())
            pageRect.bottom -= reservedHeight
        }
    }

    override fun onLayoutDecoration(singlePageView: PageView) {
        val context = singlePageView.context
        val height: Int = ReaderUtils.dpToPx(context, 12f)
        val width: Int = ReaderUtils.dpToPx(context, 23f)
        val left: Int = decorRect.right - width
        // The 12dp by 23dp icon sits flush with the right edge of decorRect and is centred
        // vertically on it.
        val top: Int = decorRect.centerY() - height / 2
        val right: Int = decorRect.right
        val bottom: Int = decorRect.centerY() + height / 2
        iconRect.set(left, top, right, bottom)
    }

    override fun onDrawDecoration(
        pageData: PageData?,
        canvas: Canvas,
        rect: Rect,
        singlePageView: FrameLayout,
        paint: Paint
    ) {
        pageData ?: return

        if (shouldSkipPage(pageData)) return

        val context = singlePageView.context

        setupPaint(paint)
        paint.textSize = getTextSize(context)
        paint.color = getReaderConfig().getTextColor()

        // page percent
        val content = getPagePercent(context, pageData)
        // Baseline is top plus half the spare height plus line height minus descent, which centres
        // the text line vertically in rect.
        val fontMetrics = paint.descent() - paint.ascent()
        val topAreaOffset: Float =
            (rect.height() - fontMetrics).toFloat()
        canvas.drawText(
            content,
            rect.left.toFloat(),
            rect.top + topAreaOffset / 2 + fontMetrics - paint.descent(),
            paint
        )

        // time
        val time: String = ReaderUtils.formatDate(Date(), "HH:mm")
        canvas.drawText(
            time,
            iconRect.left - ReaderUtils.dpToPx(context, 11f) - paint.measureText(time),
            rect.top + (rect.height() - fontMetrics) / 2 + fontMetrics - paint.descent(),
            paint
        )

        // battery
        paint.style = Paint.Style.FILL
        val bitmap = loadBatteryBitmap(context)
        canvas.drawBitmap(bitmap, null, iconRect, paint)
        levelRect.set(iconRect)
        val p: Int = ReaderUtils.dpToPx(context, 3f)
        // The bar area is the icon rect shrunk by 3dp on every side, leaving 17dp of width for a
        // 23dp icon.
        levelRect.inset(p, p)
        // At level 0.5 the bar ends at left plus 8.5dp minus 1.5dp, so that it stops short of the
        // inset right edge.
        canvas.drawRect(
            levelRect.left.toFloat(),
            levelRect.top.toFloat(),
            levelRect.left + levelRect.width() * batteryLevel - p / 2f,
            levelRect.bottom.toFloat(),
            paint
        )
    }

    private fun loadBatteryBitmap(context: Context) =
        if (batteryBitmap == null || lastIconLevel != getReaderConfig().getTheme()) {
            lastIconLevel = getReaderConfig().getTheme()
            BitmapFactory.decodeResource(context.resources, getBatteryIconRes(lastIconLevel))
                .also {
                    batteryBitmap = it
                }
        } else {
            batteryBitmap!!
        }

    private fun getBatteryIconRes(level: Int): Int {
        // Themes 1 to 5 each pick a tinted icon, and any other value falls back to white.
        return when (level) {
            1 -> R.drawable.icon_battery_empty_white
            2 -> R.drawable.icon_battery_empty_yellow
            3 -> R.drawable.icon_battery_empty_green
            4 -> R.drawable.icon_battery_empty_blue
            5 -> R.drawable.icon_battery_empty_black
            else -> R.drawable.icon_battery_empty_white
        }
    }

    override fun shouldSkipPage(pageData: PageData?): Boolean {
        // Pages without a footer are skipped in addition to those the base rule skips.
        return super.shouldSkipPage(pageData) || pageData is FooterlessPageData
    }

    fun getOccupiedHeight(): Int {
        // Height from the icon's top to the bottom of the decoration area, plus the reserved
        // bottom space.
        return decorRect.bottom - iconRect.top + reservedHeight
    }

}
