/*
 * Draws a fan of pie-slice menu sectors around a centre point, with a round backdrop and a close
 * icon at that centre, and turns a finger lift into the sector under it. addMenuItem rebuilds the
 * sectors from a list as six 60° or eight 45° slices, with a leading empty slice and empty
 * padding. updatePosition moves the centre to the left or the right side and re-angles the
 * existing sectors. show and hide fade the sectors in and out with staggered alpha animations. The
 * sector angles, the centre and mPosition are shared state: whichSector must produce degrees in
 * the same range the sectors were laid out in. The click listener gets the function name for a
 * sector tap, or CLOSE for the close icon.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.CircleMenuListeners.OnMenuItemClickListener
import com.lanrato.riversdk.CircleMenuListeners.MenuStateChangeListener

import kotlin.math.roundToInt

/**
 * 悬浮球展开的菜单
 */
class CircleMenu(
    context: Context, var mRadius: Float
) :
    FrameLayout(context), View.OnClickListener {

    /**
     * 270 points straight up in the angle convention of whichSector, where screen y grows
     * downward; updateOffsetAngle replaces it with the sweep angle for the right-hand side.
     */
    private var OFFSET = 270f  //起始偏移角度
    /**
     * getSweepAngle rewrites this to 6 or 8, and buildMenu pads the container with empty sectors
     * up to this many children.
     */
    private var MENU_ITEM_MAX_SIZE = 8 //最多8个扇形
    private var SWEEP_ANGLE = 45f //每个扇形的默认角

    private var mCenterX = 0f //圆心x
    private var mCenterY = 0f //圆心y
    /**
     * 1 means the left-hand layout; initCenterPosition, updateOffsetAngle, updateMenuItemView and
     * whichSector treat any other value as the right-hand side.
     */
    private var mPosition = 1
    /**
     * Assigned in init() through initCloseBG, so it is set before show, hide or updatePosition can
     * read it.
     */
    private lateinit var mCloseViewBG: CloseViewBG

    private var mListener: OnMenuItemClickListener? = null
    private var mMenuStateChangeListener: MenuStateChangeListener? = null

    private val mMenuInfoArrayList: MutableList<MenuFunctionInfo> =
        ArrayList<MenuFunctionInfo>()

    private val mMenuItemContainer: FrameLayout by lazy {
        FrameLayout(context)
    }

    private val mCloseView: ImageView by lazy {
        ImageView(context)
    }

    /**
     * initCenterPosition runs before init so CloseViewBG is built with the centre. The view is not
     * measured yet, so measuredWidth and measuredHeight are 0 and the centre starts at (0, 0)
     * until updatePosition.
     */
    init {
        setPadding(0, 0, 0, 0)
        setWillNotDraw(false)
        initCenterPosition(mPosition)
        init()
    }

    /**
     * 构建菜单扇形
     *
     */
    private fun buildMenu(
        menuFunctionInfos: List<MenuFunctionInfo>,
        offsetAngle: Float
    ) {
        // With 3 items: sweep 60, offset 0, so this starts at 210. The empty sector covers
        // 210–270, the items cover 270–450, and two padding sectors cover 450–570, which spans
        // 360° in total.
        var startAngle = OFFSET - SWEEP_ANGLE - offsetAngle
        val emptyView = buildMenuItemView(startAngle, SWEEP_ANGLE, null)
        mMenuItemContainer.addView(emptyView)

        startAngle += SWEEP_ANGLE

        for (info in menuFunctionInfos) {
            val menuItemView = buildMenuItemView(startAngle, SWEEP_ANGLE, info)
            mMenuItemContainer.addView(menuItemView)
            startAngle += SWEEP_ANGLE
        }

        //补齐空白扇形
        val count: Int = MENU_ITEM_MAX_SIZE - mMenuItemContainer.childCount
        // The count is zero or negative when the container already holds MENU_ITEM_MAX_SIZE or
        // more children, and then nothing is added.
        for (i in 0 until count) {
            mMenuItemContainer.addView(buildMenuItemView(startAngle, SWEEP_ANGLE, null))
            startAngle += SWEEP_ANGLE
        }
        requestLayout()
    }

    /**
     * 构建菜单扇形item
     */
    private fun buildMenuItemView(
        startAngle: Float, sweepAngle: Float,
        menuFunctionInfo: MenuFunctionInfo?
    ): View {
        LogHelper.i(TAG, "buildMenuItem name=" + menuFunctionInfo?.getFUNCTION_NAME()
                + " startAngle=" + startAngle
                + " sweepAngle=" + sweepAngle
        )
        return MenuItemView(
            context,
            mRadius,
            mCenterX,
            mCenterY,
            startAngle,
            sweepAngle,
            menuFunctionInfo
        ).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun getDefaultHeight(): Int {
        // The value is the diameter plus 10 px, e.g. radius 100 gives 210.
        return mRadius.roundToInt() * 2 + 10
    }

    private fun getDefaultWidth(): Int {
        var width = 0
        // Up to three items use the radius as the width; more items add a third, e.g. radius 90
        // gives 120.
        if (mMenuInfoArrayList.size <= 3) {
            width = mRadius.roundToInt()
        } else {
            width = (mRadius + mRadius / 3).roundToInt()
        }

        return width
    }

    /**
     * 根据可展开菜单数量获取每个菜单的扇形角度
     * 少于5个时分为6份，否则分为8份
     */
    private fun getSweepAngle(size: Int): Int {
        // This sets MENU_ITEM_MAX_SIZE as a side effect, so buildMenu's padding depends on this
        // call.
        MENU_ITEM_MAX_SIZE = if (size >= 5)
            8
        else
            6
        return 360 / MENU_ITEM_MAX_SIZE
    }

    private fun hideMenu() {
        var offsetTime = 0
        var count = mMenuItemContainer.childCount
        // Children fade from the last to the first, each starting 50 ms after the previous one.
        while (count >= 1) {
            val view = mMenuItemContainer.getChildAt(count - 1)
            val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
            // fillAfter holds alpha 0 after the fade, so nothing flashes back before the views are
            // set GONE.
            alphaAnimation.fillAfter = true
            alphaAnimation.duration = 150
            alphaAnimation.startOffset = offsetTime.toLong()
            // Child 0 starts last with the largest offset, so its end is the end of the whole
            // sequence: with 8 children it starts at 350 ms and ends at 500 ms.
            if (count == 1) {
                alphaAnimation.setAnimationListener(object : Animation.AnimationListener {

                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        visibility = GONE
                        mMenuItemContainer.visibility = GONE
                        mCloseView.visibility = GONE
                        mCloseViewBG.visibility = GONE
                        mMenuStateChangeListener?.onMenuHide()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
            }
            view.startAnimation(alphaAnimation)
            offsetTime += 50
            count--
        }
    }

    private fun init() {
        mMenuItemContainer.apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            // Tags let findViewWithTag locate children.
            tag = MENU_CONTAINER
            visibility = GONE
        }
        // FrameLayout draws its children in the order they are added: sectors at the bottom, then
        // the backdrop circle, then the close icon on top.
        addView(mMenuItemContainer)
        addView(initCloseBG(context))
        addView(initCloseView(context))

        invalidate()
    }

    private fun initCenterPosition(position: Int) {
        // For measuredWidth 400 the half is 200, 200/3 is 66 by integer division, so the left
        // centre x is 66 and the right centre x is 334.
        val cyclePositionX = measuredWidth / 2
        val cyclePositionY = measuredHeight / 2
        mCenterX =
            if (position == 1) {
                //靠左的圆心
                (cyclePositionX / 3).toFloat()
            } else {
                (2 * cyclePositionX - cyclePositionX / 3).toFloat()
            }
        mCenterY = cyclePositionY.toFloat()
    }

    private fun initCloseBG(context: Context): CloseViewBG {
        // The backdrop radius is a third of the menu radius.
        mCloseViewBG =
            CloseViewBG(context, mRadius / 3, mCenterX, mCenterY)
        mCloseViewBG.tag = CLOSE_BG
        mCloseViewBG.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return mCloseViewBG
    }

    private fun initCloseView(context: Context): ImageView {
        mCloseView.apply {
            setImageResource(
                ResourceUtils.getDrawableId(
                    context,
                    "a1_sdk_floatview_close"
                )
            )
            tag = CLOSE
            // A 50 dp square, which onLayout centres on (mCenterX, mCenterY).
            val size = DisPlayUtil.dpToPx(context, 50)
            layoutParams = ViewGroup.LayoutParams(size, size)
            // Clicks go to onClick, which reports the CLOSE tag.
            setOnClickListener(this@CircleMenu)
        }
        return mCloseView
    }

    /**
     * 判断是否在扇形区域
     *
     * @param arg
     */
    private fun selectArea(arg: Float): MenuFunctionInfo? {
        var menuFunctionInfo: MenuFunctionInfo? = null
        val childCount = mMenuItemContainer.childCount
        // Linear scan for the first sector whose half-open range [start, end) contains arg.
        // Padding and leading sectors carry a null info, so they return null.
        for (i in 0 until childCount) {
            val view: MenuItemView = mMenuItemContainer.getChildAt(i) as MenuItemView
            val startAngle: Float = view.getStartAngle()
            val endAngle: Float = startAngle + view.getSweepAngle()
            if (arg >= startAngle && arg < endAngle) {
                menuFunctionInfo = view.getMenuFunctionInfo()
                break
            }
        }
        return menuFunctionInfo
    }

    private fun showMenu() {
        // The listener is told before any view becomes visible.
        mMenuStateChangeListener?.onMenushow()
        visibility = VISIBLE
        mCloseView.visibility = VISIBLE
        mCloseViewBG.visibility = VISIBLE
        mMenuItemContainer.visibility = VISIBLE
        var offsetTime = 0
        val count = mMenuItemContainer.childCount
        // Fade-in runs in child order with a 50 ms stagger, the reverse of hideMenu.
        for (i in 0 until count) {
            val view = mMenuItemContainer.getChildAt(i)
            val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
            alphaAnimation.fillAfter = true
            alphaAnimation.duration = 150
            alphaAnimation.startOffset = offsetTime.toLong()
            view.startAnimation(alphaAnimation)
            offsetTime += 50
        }
    }

    /**
     * 更新菜单扇形位置
     */
    private fun updateMenuItemView(position: Int) {

        val count = mMenuItemContainer.childCount
        LogHelper.i(TAG, "updateMenuItemView count=$count")

        // Recomputed here after updateOffsetAngle has already read the previous SWEEP_ANGLE.
        SWEEP_ANGLE = getSweepAngle(mMenuInfoArrayList.size).toFloat() //每份的大小
        LogHelper.i(TAG, "updateMenuItemView SWEEP_ANGLE=$SWEEP_ANGLE")

        var startAngle = OFFSET - SWEEP_ANGLE
        LogHelper.i(TAG, "updateMenuItemView startAngle=$startAngle")
        var isSpecial = false
        var isLeftSpecial = false
        for (i in 0 until count) {
            var view: MenuItemView? = null
            // The left layout walks the children in order; the right layout walks them in reverse,
            // which mirrors the sector sequence.
            if (position == 1) {
                // Only one of the two flags can become true, because position is fixed for the
                // loop: left with 4 or more items, or right with any count other than 4.
                isSpecial = if (getMenuItemCount() >= 4) true else false
                view = mMenuItemContainer.getChildAt(i) as MenuItemView
            } else {
                isLeftSpecial = if (getMenuItemCount() != 4) true else false
                view = mMenuItemContainer.getChildAt(count - 1 - i) as MenuItemView
            }
            // Example for the right side with 3 items: OFFSET 60 and sweep 60 give a start of 0,
            // and the half-sector shift makes the last child cover -30 to 30.
            if (isSpecial || isLeftSpecial) {
                /**
                 * 起始角度偏移半个扇形
                 */
                view.updatePosition(
                    mCenterX,
                    mCenterY,
                    startAngle - SWEEP_ANGLE / 2,
                    SWEEP_ANGLE
                )
            } else {
                view.updatePosition(
                    mCenterX,
                    mCenterY,
                    startAngle,
                    SWEEP_ANGLE
                )
            }
            startAngle += SWEEP_ANGLE
        }
    }

    private fun updateOffsetAngle(position: Int) {
        //菜单偏移角度，靠左时为270，否则为一个扇形的角度
        OFFSET = if (position == 1)
            // The left side keeps the first item's sector starting at straight up.
            270f
        else
            SWEEP_ANGLE
    }

    private fun whichSector(x: Double, y: Double): MenuFunctionInfo? {
        var arg = Math.atan2(y, x) / Math.PI //atan2 返回 [-π, π]，除以π后为 [-1, 1]
        arg *= 180.0 //角度 [-180, 180]
        // The angle is rounded to a whole degree before matching, so 269.6 becomes 270.
        var sector = arg.roundToInt().toFloat()
        // On the left, 360 is always added, giving [180, 540]: a touch straight above the centre
        // is -90 + 360 = 270, straight right is 360, straight down is 450. On the right, only
        // negatives are wrapped, giving [0, 360).
        if (mPosition == 1) {
            sector += 360
        } else {
            if (sector < 0) {
                sector += 360
            }
        }
        LogHelper.i(TAG, "whichSector arg=$sector")
        return selectArea(sector)
    }

    fun addMenuItem(menuFunctionInfos: List<MenuFunctionInfo>?) {
        // A null list leaves the current sectors and list untouched.
        if (menuFunctionInfos == null) return
        // The sectors of an earlier list go; the new list's are built in their place.
        mMenuItemContainer.removeAllViews()
        mMenuInfoArrayList.clear()
        mMenuInfoArrayList.addAll(menuFunctionInfos)
        val size = mMenuInfoArrayList.size
        val sweepAngle = getSweepAngle(size) //每格占的小扇形大小
        SWEEP_ANGLE = sweepAngle.toFloat()
        // With 4 items: getSweepAngle gives 60, so the sectors shift by 30° and the first one
        // starts at 180.
        if (size >= 4) {
            //数量不少于4时，起始角度偏移半个扇形
            buildMenu(mMenuInfoArrayList, SWEEP_ANGLE / 2)
        } else {
            buildMenu(mMenuInfoArrayList, 0.0f)
        }
    }

    fun getMenuItemCount(): Int {
        return mMenuInfoArrayList.size
    }

    /**
     * 隐藏菜单
     */
    fun hide() {
        hideMenu()
    }

    override fun onClick(view: View) {
        // 点击埋点
        RiverDataMonitor.getInstance().trackViewClick(this, view)

        if (view == mCloseView) {
            // The close icon reports its tag "CLOSE" with an empty MenuFunctionInfo.
            mListener?.onMenuItemClick(mCloseView.tag.toString(), MenuFunctionInfo())
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super places the children as a FrameLayout; the close icon is then re-laid out centred
        // on the current centre.
        super.onLayout(changed, left, top, right, bottom)

        val closeView = findViewWithTag<View>(CLOSE)
        if (closeView != null
            && closeView.visibility != GONE && childCount >= 1
        ) {
            val width = closeView.measuredWidth
            val height = closeView.measuredHeight
            closeView.layout(
                mCenterX.toInt() - width / 2, mCenterY.toInt() - height / 2,
                mCenterX.toInt() + width / 2, mCenterY.toInt() + height / 2
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super runs first so the children are measured. If neither dimension is WRAP_CONTENT,
        // super's measurement stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //手动onMeasure
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        //每个view 如果未指定长宽 ，需要执行这段代码
        val defaultWidth = (mRadius + mRadius / 3).roundToInt()
        val defaultHeight = getDefaultHeight()
        // Radius 90 gives a default of 120 × 190.
        if (layoutParams.width == LayoutParams.WRAP_CONTENT
            && layoutParams.height == LayoutParams.WRAP_CONTENT
        ) {
            setMeasuredDimension(defaultWidth, defaultHeight)
            // 宽 = 半径 + 半径/3,
            // 高 = 直径 + 10
        } else if (layoutParams.width == LayoutParams.WRAP_CONTENT) { // 宽 = 半径 + 半径/3
            setMeasuredDimension(defaultWidth, heightSize)
        } else if (layoutParams.height == LayoutParams.WRAP_CONTENT) { // 高 = 直径 + 10
            setMeasuredDimension(widthSize, defaultHeight)
        }//如果都已经有范围了，最后效果不会超出这个范围
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val menuFunctionInfo = whichSector(
                (event.x - mCenterX).toDouble(),
                (event.y - mCenterY).toDouble()
            )
            //如果没有加功能菜单，点击没有用
            if (menuFunctionInfo != null) {
                mListener?.onMenuItemClick(menuFunctionInfo.getFUNCTION_NAME(), menuFunctionInfo)
            }
        }
        // Every event is consumed, including ACTION_DOWN, so this view keeps receiving the gesture
        // through ACTION_UP.
        return true
    }

    fun setMenuStateChangeListener(listener: MenuStateChangeListener?) {
        mMenuStateChangeListener = listener
    }

    /**
     * 点击事件监听
     */
    fun setOnMenuItemClickListener(listener: OnMenuItemClickListener?) {
        mListener = listener
    }

    fun setRedPointState(menuFunctionInfo: MenuFunctionInfo?) {
        menuFunctionInfo?.apply {
            // The sector is found by a tag equal to the function name. Nothing happens if no view
            // has that tag or it is not a ViewGroup.
            mMenuItemContainer.findViewWithTag<View>(this.getFUNCTION_NAME())?.run {
                if (this is ViewGroup) {
                    val redPoint: View = this.findViewWithTag(RED_POINT)
                    redPoint.also {
                        it.visibility =
                            if ("1" == this@apply.getHAS_RED_POINT()) {
                                VISIBLE
                            } else {
                                INVISIBLE
                            }
                    }
                }
            }
        }

    }

    fun show() {
        showMenu()
    }

    /**
     * 展开时根据位置进行更新菜单扇形
     */
    fun updatePosition(position: Int) {
        // The order matters: the new centre is needed by updateMenuItemView and the backdrop, and
        // OFFSET must be set before the sectors are re-angled.
        initCenterPosition(position)
        updateOffsetAngle(position)
        updateMenuItemView(position)
        mCloseViewBG.updatePosition(mCenterX, mCenterY)
        // Stored after the update so whichSector uses the new side from the next touch onward.
        mPosition = position
        requestLayout()
    }

    companion object {
        private const val TAG = "CircleMenu"
        private const val CLOSE_BG = "CLOSE_BG"
        private const val MENU_CONTAINER = "MENU_CONTAINER"
        /**
         * Public because listeners receive it as the item name for the close icon.
         */
        const val CLOSE = "CLOSE"
        private const val RED_POINT = "RED_POINT"
    }
}
