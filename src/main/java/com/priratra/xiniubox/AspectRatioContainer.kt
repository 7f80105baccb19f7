/*
 * Sizes a ConstraintLayout so its height follows a width-to-height ratio applied to the parent's
 * width, then makes every visible child fill the measured area. The ratio lives in two float
 * fields that the setters change. Each change reruns updateConstraintSet, which places an internal
 * guideline and ties the other children to it, then requests layout. onMeasure reads the same
 * fields to pick the height, and onLayout centers each child itself rather than through
 * ConstraintLayout's own layout pass.
 */
package com.priratra.xiniubox

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline

/**
 * 保持宽高比的容器视图
 */
class AspectRatioContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Only the quotient of these two fields matters when measuring; the setters reject
     * non-positive input, so the division in onMeasure never sees zero.
     */
    private var targetWidthRatio = 9f   // 宽
    private var targetHeightRatio = 16f // 高（默认竖向 9:16）

    // 可调节的引导线，负责分割空间
    private val horizontalGuideline: Guideline

    init {
        // 默认背景黑色
        setBackgroundColor(0xFF000000.toInt())
        // 必须有 ID 才能被 ConstraintLayout 正确管理
        id = generateViewId()

        horizontalGuideline = Guideline(context).apply {
            id = generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        // The guideline is added before the first updateConstraintSet call so that the cloned set
        // already holds its generated ID.
        addView(horizontalGuideline)

        updateConstraintSet()
    }

    /**
     * 设置视频宽高比
     * @param width 视频宽度
     * @param height 视频高度
     */
    fun setAspectRatio(width: Int, height: Int) {
        // A width or height of zero or below is ignored and the previous ratio stays in effect.
        if (width > 0 && height > 0) {
            targetWidthRatio = width.toFloat()
            targetHeightRatio = height.toFloat()
            Log.d("AspectRatioContainer", "设置视频比例: ${width}x${height}")
            updateConstraintSet()
            requestLayout()
        }
    }

    /**
     * 设置视频宽高比（使用浮点比例）
     * @param ratio 视频宽高比（width/height）
     */
    fun setAspectRatioFloat(ratio: Float) {
        if (ratio > 0) {
            targetWidthRatio = 1f
            // Stores the ratio as 1 : 1/ratio, so later code sees width/height equal to ratio; for
            // 1.5 the fields become 1 and about 0.667, and the guideline lands at about 600.
            targetHeightRatio = 1f / ratio
            Log.d("AspectRatioContainer", "设置视频比例（浮点）: $ratio")
            updateConstraintSet()
            requestLayout()
        }
    }

    // 使用 ConstraintSet 动态调整引导线的位置，并把其余子 View 约束到引导线下方
    private fun updateConstraintSet() {
        val constraintSet = ConstraintSet()
        // Cloning copies every child's current constraints and needs each child to have an ID;
        // connections are made only here, so children added later get them on the next setter
        // call.
        constraintSet.clone(this)

        // 计算宽度占比：宽 / (宽+高)
        // 例如 宽9 高16，则宽度占比 9/25 = 0.36
        val widthRatioPercent = targetWidthRatio / (targetHeightRatio + targetWidthRatio)

        // 引导线距顶部的偏移为占比的千分值（像素）
        constraintSet.setGuidelineBegin(horizontalGuideline.id, (1000 * widthRatioPercent).toInt())

        // 非 Guideline 的子 View：左右填满父容器，上接引导线，下接父容器底部
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The guideline itself is skipped, and GONE children keep whatever constraints they
            // already had.
            if (child != horizontalGuideline && child.visibility != View.GONE) {
                constraintSet.connect(child.id, ConstraintSet.TOP, horizontalGuideline.id, ConstraintSet.BOTTOM, 0)
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            }
        }

        constraintSet.applyTo(this)
    }

    // 宽度取父容器给定宽度；高度为固定值时直接使用，否则在可用范围内按宽高比计算
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        val aspectRatio = targetWidthRatio / targetHeightRatio

        // 按宽度反推出的高度
        val heightFromWidth = (width / aspectRatio).toInt()

        // 高度未固定且反推高度不超过可用高度时，使用反推高度；否则使用可用高度
        var finalHeight = height
        // When height is EXACTLY the given height is kept even if it breaks the ratio; when it is
        // UNSPECIFIED the computed height is used whatever size is given.
        if (heightMode == MeasureSpec.UNSPECIFIED || (heightMode != MeasureSpec.EXACTLY && heightFromWidth <= height)) {
             finalHeight = heightFromWidth
        }

        Log.d("AspectRatioContainer", "onMeasure: w=$width, h=$finalHeight, ratio=$aspectRatio")
        setMeasuredDimension(width, finalHeight)

        // 给子 View 精确的测量规格，使其填满容器
        val widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY)

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                // Every visible child, the guideline included, is measured to exactly the
                // container's size.
                child.measure(widthSpec, heightSpec)
            }
        }
    }

    // 布局逻辑：将每个可见子 View 在容器内居中
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val h = bottom - top

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                val measuredW = child.measuredWidth
                val measuredH = child.measuredHeight

                // Because onMeasure gave each child the container's full size, both offsets come
                // out as 0 and the child covers the whole container.
                val childLeft = (w - measuredW) / 2
                val childTop = (h - measuredH) / 2

                Log.d("AspectRatioContainer", "onLayout child[$i]: ($childLeft, $childTop) ${measuredW}x${measuredH}")
                child.layout(childLeft, childTop, childLeft + measuredW, childTop + measuredH)
            }
        }
    }
}
