/*
 * Draws one wedge of a circular floating menu and places that wedge's icon, name and red dot
 * inside it. The constructor stores the circle's radius and center and the wedge's start and sweep
 * angles. It builds an outer rectangle and one at a third of the radius, then inflates the item
 * layout as the only child when function info is given. onDraw paints the wedge into an offscreen
 * layer, onLayout centers the child on the wedge's middle ray, and updatePosition moves the center
 * or angles, rebuilds both rectangles and requests a new layout.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import kotlin.math.cos
import kotlin.math.sin

/**
 * Description: 悬浮球菜单功能View
 */
class MenuItemView(context: Context,radius: Float,
                   centerX: Float,
                   centerY: Float,
                   startAngle: Float,
                   sweepAngle: Float,
                   private val mMenuFunctionInfo: MenuFunctionInfo?) : FrameLayout(context) {
    private val mPaint = Paint()
    private var mRadius = radius
    private var mCenterX = centerX
    private var mCenterY = centerY
    private var mStartAngle = startAngle
    private var mSweepAngle = sweepAngle
    /**
     * Bounds of the full circle, used by drawArc for the outlined and filled wedge.
     */
    private var mOval: RectF =
            RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
    /**
     * Bounds of a circle at one third of the radius; the wedge drawn here is erased, leaving a
     * ring segment. For example, radius 300 centered at (400, 400) spans 300 to 500 on both axes.
     */
    private var mInsideOval: RectF = RectF(
            centerX - radius / 3,
            centerY - radius / 3,
            centerX + radius / 3,
            centerY + radius / 3
    )

    init {
        setPadding(0, 0, 0, 0)
        // FrameLayout skips onDraw by default, so without this the wedge would never be painted.
        setWillNotDraw(false)
        mPaint.isAntiAlias = true
        mPaint.flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        initView(mMenuFunctionInfo)
    }

    fun getStartAngle():Float{
        return mStartAngle
    }

    fun getSweepAngle():Float{
        return mSweepAngle
    }
    fun getMenuFunctionInfo(): MenuFunctionInfo?{
        return mMenuFunctionInfo
    }

    private fun drawArc(canvas: Canvas) {
        canvas.save()

        // 绘制边框
        // Setting color also resets alpha to opaque, so alpha must be set after it here and below.
        mPaint.color = Color.WHITE
        mPaint.alpha = STROKE_ALPHA
        mPaint.strokeWidth = 3F
        mPaint.style = Paint.Style.STROKE
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint)

        //设置填充
        mPaint.color = Color.BLACK
        mPaint.alpha = CONTENT_ALPHA
        mPaint.style = Paint.Style.FILL
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint)

        // CLEAR erases the pixels already drawn under the inner wedge, cutting a hole; it acts on
        // the offscreen layer opened in onDraw.
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        mPaint.strokeWidth = 3F
        mPaint.alpha = STROKE_ALPHA
        mPaint.style = Paint.Style.FILL_AND_STROKE

        canvas.drawArc(mInsideOval, mStartAngle, mSweepAngle, true, mPaint)

        // Each item outlines a full circle, not just its wedge, inset 2 px so most of the 5 px
        // stroke, which straddles the path, stays within the outer oval.
        val radiusCircle = mRadius - 2
        // Reset so the circle is painted normally instead of erasing.
        mPaint.xfermode = null

        // 绘制白色边线
        mPaint.color = Color.WHITE
        mPaint.alpha = OUTSIDE_CIRCLE_ALPHA
        mPaint.strokeWidth = 5f
        mPaint.style = Paint.Style.STROKE
        canvas.drawCircle(mCenterX, mCenterY, radiusCircle, mPaint)
        canvas.restore()
    }

    private fun initView(menuFunctionInfo: MenuFunctionInfo?) {
        if (menuFunctionInfo != null) {
            val itemView: ViewGroup = FrameLayout.inflate(
                    context,
                    ResourceUtils.getLayoutId(context, "a1_floatview_circle_menu_item"),
                    null
            ) as ViewGroup
            val ivRedPoint = itemView.findViewById<ImageView>(ResourceUtils.getResourceId(context, "iv_red_point")) as ImageView
            // Marks the red-dot view so it can be looked up by tag.
            ivRedPoint.tag = RED_POINT
            val ivIcon = itemView.findViewById<ImageView>(ResourceUtils.getResourceId(context, "iv_icon")) as ImageView
            val tvName = itemView.findViewById<TextView>(ResourceUtils.getResourceId(context, "tv_name")) as TextView
            val iconUrl = menuFunctionInfo.getFUNCTION_ICON()
            setMenuIconRes(ivIcon, iconUrl)
            tvName.text = menuFunctionInfo.getFUNCTION_NAME()
            // Only the exact string "1" shows the dot; any other value or null hides it while
            // keeping its space in the layout.
            ivRedPoint.visibility = if ("1" == menuFunctionInfo.getHAS_RED_POINT()) View.VISIBLE else View.INVISIBLE
            tag = menuFunctionInfo.getFUNCTION_NAME()
            addView(itemView)
        }
    }

    private fun setMenuIconRes(imageView: ImageView?, iconUrl: String?) {
        if (imageView != null) {
            val defaultIcon = ResourceUtils.getDrawableId(context, "a1_sdk_floatview_user")
            // A null or empty URL skips Glide and sets the default drawable directly; otherwise
            // the default serves as the placeholder, error and fallback image.
            if (StringUtils.isNotEmpty(iconUrl)) {
                val options = RequestOptions()
                        .placeholder(defaultIcon)
                        .error(defaultIcon)
                        .fallback(defaultIcon)
                        .centerCrop()
                        .fitCenter()
                Glide.with(context)
                        .load(iconUrl)
                        .apply(options)
                        .into(imageView)
            } else {
                imageView.setImageResource(defaultIcon)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A zero or negative radius draws nothing.
        if (mRadius > 0) {
            // Offscreen layer the size of the canvas, so the CLEAR step in drawArc only erases
            // this view's own drawing; restoreToCount composites the layer back.
            val id = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null, Canvas.ALL_SAVE_FLAG);
            drawArc(canvas)
            canvas.restoreToCount(id)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Only the first child is positioned, and only when the radius is positive.
        if (childCount > 0) {
            if (mRadius > 0) {
                val centerView = getChildAt(0)
                val curWidth = centerView.measuredWidth
                val curHeight = centerView.measuredHeight

                // Middle of the wedge in degrees, in the same convention as drawArc (0 at three
                // o'clock, increasing clockwise); start 0 and sweep 90 give 45.
                val averageAngle = mStartAngle + mSweepAngle / 2
                // The child's center lies at 2.15/3, about 0.72, of the radius along that ray,
                // between the cut-out inner third and the edge. With radius 300, center (400, 400)
                // and 45 degrees: 215 × 0.707 ≈ 152, so x = y = 552.
                val x = (mCenterX + (mRadius / 3f * 2.15 * cos(Math.PI * averageAngle / 180))).toInt()
                val y = (mCenterY + (mRadius / 3f * 2.15 * sin(Math.PI * averageAngle / 180))).toInt()
                centerView.layout(
                        x - curWidth / 2,
                        y - curHeight / 2,
                        x + curWidth / 2,
                        y + curHeight / 2
                )
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spec sizes are used whatever the mode, so under AT_MOST or UNSPECIFIED the view
        // still reports the spec size; children are measured with the same specs.
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measureHeight = MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measureWidth, measureHeight)
    }

    /**
     * The radius stays fixed; only the center and angles change. Both rectangles are rebuilt so
     * drawArc uses the new geometry, and requestLayout re-runs onLayout to move the child.
     */
    fun updatePosition(x: Float, y: Float, startAngle: Float, sweepAngle: Float) {
        LogHelper.i(
                TAG, "updatePosition startAngle=" + startAngle.toString()
                + " sweepAngle=" + sweepAngle.toString()
        )

        mCenterX = x
        mCenterY = y
        mStartAngle = startAngle
        mSweepAngle = sweepAngle

        mOval = RectF(
                mCenterX - mRadius,
                mCenterY - mRadius,
                mCenterX + mRadius,
                mCenterY + mRadius
        )

        mInsideOval = RectF(
                mCenterX - mRadius / 3,
                mCenterY - mRadius / 3,
                mCenterX + mRadius / 3,
                mCenterY + mRadius / 3
        )
        requestLayout()
    }

    companion object {
        const val TAG = "MenuItem"
        const val RED_POINT = "RED_POINT"
        /**
         * Alphas on the 0 to 255 scale: 10 is about 4%, 26 about 10%, 178 about 70%.
         */
        const val STROKE_ALPHA = 10
        const val OUTSIDE_CIRCLE_ALPHA = 26
        const val CONTENT_ALPHA = 178
    }
}
