/*
 * Draws a filled translucent black disc with a translucent white outline around a centre point,
 * inside an offscreen layer. updatePosition moves the centre and redraws.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * 关闭时的背景
 */
class CloseViewBG(context: Context,
                           var mRadius: Float,
                           var mCenterX: Float,
                           var mCenterY: Float

) : View(context) {

    companion object {
        const val TAG = "CloseViewBG"
    }

    /**
     * One Paint is reused for both circles, so style, colour and alpha are reset before each draw.
     */
    private val mPaint = Paint()

    init {
        mPaint.apply {
            isAntiAlias = true
            // Assigning flags replaces the whole flag set, so anti-aliasing is included here
            // again.
            flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        }
    }

    /**
     * 绘制最内层的灰色阴影圆
     *
     * @param canvas
     */
    private fun drawInsideCircle(canvas: Canvas) {
        val centerX = mCenterX
        val centerY = mCenterY
        // The fill and the outline both use the radius plus 1 px, so they share the same edge.
        val radius = mRadius + 1
        mPaint.apply {
            style = Paint.Style.FILL
            color = Color.BLACK
            alpha = MenuItemView.CONTENT_ALPHA
        }
        canvas.drawCircle(
            centerX, centerY,
            radius, mPaint
        )

        mPaint.apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            alpha = MenuItemView.STROKE_ALPHA
        }
        canvas.drawCircle(
            mCenterX, mCenterY,
            mRadius + 1, mPaint
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The whole canvas goes into a layer, and restoreToCount composites it back.
        val layerId = canvas.saveLayer(
            0f, 0f, canvas.width.toFloat(), canvas.height
                .toFloat(), null, Canvas.ALL_SAVE_FLAG
        )
        //绘制最内层的灰色阴影圆
        drawInsideCircle(canvas)

        canvas.restoreToCount(layerId)
    }

    fun updatePosition(centerX: Float, centerY: Float) {
        mCenterX = centerX
        mCenterY = centerY
        invalidate()
    }

}
