/*
 * Draws a round score gauge: a background ring, a dot tag and four small dots, a gradient arc
 * whose sweep follows the stored percent, and the rounded percent with a fixed title below it.
 * setPercent clamps the value and calls invalidate, so onDraw reads it on the next frame. Sizes
 * are converted from dp once in the constructor and reused by onDraw. One Paint is shared by every
 * step, so each step resets style, color, stroke width or shader before drawing.
 */
package com.selnono.orangefun.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.selnono.orangefun.util.DensityUtils

class HomeLuckView : View {

    private val paint = Paint()
    private val tagPadding: Int
    private val tagSize: Int
    private val textSize: Float
    private val smallTextSize: Float
    private val textGap: Float

    /**
     * Fraction of a full turn. It starts at 0.99, so the view shows 99 until setPercent is called.
     */
    private var percent = 0.99f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        tagPadding = DensityUtils.dp2px(context, 6f)
        tagSize = DensityUtils.dp2px(context, 5f)
        textSize = DensityUtils.dp2px(context, 20f).toFloat()
        smallTextSize = DensityUtils.dp2px(context, 8f).toFloat()
        textGap = DensityUtils.dp2px(context, 3f).toFloat()

        paint.isAntiAlias = true
    }

    fun setPercent(percent: Float) {
        // Out-of-range values are clamped: 1.3 becomes 1, so the arc never sweeps past 360
        // degrees.
        if (percent < 0) this.percent = 0f
        else if (percent > 1) this.percent = 1f
        else this.percent = percent
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        //绘制圆形背景
        paint.color = COLOR_BG
        paint.strokeWidth = tagPadding.toFloat()
        paint.style = Paint.Style.STROKE
        // Inset by half the stroke so the ring stays inside the view. With a 12px stroke, the
        // offset is 6px.
        val tagRectOffset = (paint.strokeWidth / 2).toInt()
        canvas?.drawArc(
                RectF(tagRectOffset + 0f, tagRectOffset + 0f, (width - tagRectOffset).toFloat(), (height - tagRectOffset).toFloat()), 0f, 360f, true, paint)

        // The save and restore pair limits the rotation to the tag, dots and arc, so the text
        // drawn later stays upright.
        canvas?.save()
        //绕中心逆时针旋转90度，使圆弧从顶部开始
        canvas?.rotate(-90f, width / 2f, height / 2f)

        //绘制圆点tag
        val tagColor = -0x499c8
        paint.color = tagColor
        paint.style = Paint.Style.FILL
        // After the rotation, the right edge maps to the top, so the tag marks where the arc
        // begins.
        canvas?.drawCircle((width - tagPadding).toFloat() + tagSize / 2f, height / 2f, tagSize / 2f, paint)

        //绘制四个小圆点
        val dotOffset = tagPadding + 5f
        canvas?.drawCircle(width / 2f, dotOffset, 2f, paint)
        canvas?.drawCircle(width / 2f, height - dotOffset, 2f, paint)
        canvas?.drawCircle(dotOffset, height / 2f, 2f, paint)
        canvas?.drawCircle(width - dotOffset, height / 2f, 2f, paint)

        paint.style = Paint.Style.STROKE

        //绘制彩色圆弧
        val arcBgOffset = tagPadding - tagSize / 2

        // The stops 0, percent/2 and percent fade the arc to transparent at its end. Gradient
        // angle 0 lines up with the rotated arc start.
        val shader = SweepGradient(width / 2f, height / 2f, intArrayOf(tagColor, -0x54aab, 0x0), floatArrayOf(0f, percent / 2, percent))
        paint.shader = shader
        paint.strokeWidth = tagSize.toFloat()
        canvas?.drawArc(
                RectF(arcBgOffset + 0f, arcBgOffset + 0f, (width - arcBgOffset).toFloat(), (height - arcBgOffset).toFloat()), 0f, 360 * percent, false, paint)
        // The shader is cleared because the text below uses the same Paint.
        paint.shader = null

        canvas?.restore()
        //绘制百分比文字
        paint.style = Paint.Style.FILL
        // For example, 0.994 rounds to 99.
        val p = Math.round(percent * 100).toString()
        paint.textSize = this.textSize
        paint.color = -0xcfcfd0
        paint.strokeWidth = 2f
        val percentRect = Rect()
        paint.getTextBounds(p, 0, p.length, percentRect)
        // Centered horizontally by bound width. The baseline at mid-height puts the number just
        // above center.
        canvas?.drawText(p, (width - percentRect.right + percentRect.left) / 2f, height / 2f, paint)

        paint.textSize = smallTextSize
        paint.color = -0x6f6f70
        paint.strokeWidth = 1f
        val textRect = Rect()
        paint.getTextBounds(TITLE, 0, TITLE.length, textRect)
        // The title baseline sits below center by the title's bound height plus textGap.
        canvas?.drawText(TITLE, (width - textRect.right + textRect.left) / 2f, height / 2f + textRect.bottom - textRect.top + textGap, paint)
    }

    companion object {

        private val COLOR_BG = -0xe0e0f
        private val TITLE = "今日总运"
    }


}
