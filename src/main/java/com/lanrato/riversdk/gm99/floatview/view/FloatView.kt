/*
 * A draggable floating logo sits on top of an Activity's decor view, paired with a circular menu
 * and a drop zone that closes it. Dragging edits the top and left margins of mFloatViewParams and
 * clamps them to the screen. On release the logo snaps to the left or right edge, its position is
 * saved to preferences, and clingBoundaryRunnable is scheduled to half-hide it after a delay. A
 * tap toggles the CircleMenu, first animating the logo vertically if the menu would not fit.
 * show() starts the timer and the size watcher; after destroy(), show, hide, moveLogo and
 * changeMenuState do nothing.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.util.TypedValue
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanrato.riversdk.CircleMenuListeners.MenuStateChangeListener
import com.lanrato.riversdk.CircleMenuListeners.OnMenuItemClickListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.PrefUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.floatview.view.FloatLogo
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeChangeListener
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeWatcher
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter

/**
 * Receives width changes of the activity content view from ViewSizeWatcher, and item clicks and
 * show/hide events from CircleMenu.
 */
class FloatView(activity: Activity, functionInfo: FunctionInfo): FrameLayout(activity),
    ViewSizeChangeListener,
    OnMenuItemClickListener,
    MenuStateChangeListener {
    var mActivity: Activity = activity
    private var mRootView: FrameLayout? = null
    private var mFloatViewParams: LayoutParams? = null // 浮标主体的布局参数
    private var mMenuParams: LayoutParams? = null // 菜单的布局参数
    /**
     * Touch point inside this view at ACTION_DOWN; subtracting it from the raw position keeps the
     * finger on the same spot of the logo while dragging.
     */
    private var mTouchStartX: Float = -1f // 记录移动的点
    private var mTouchStartY = 0f // 记录移动的点
    /**
     * Raw touch coordinates of the latest event; the Y value is shifted by the container's top
     * margin in onTouchEvent.
     */
    private var mNowX = 0f // 记录终点
    private var mNowY = 0f // 记录终点
    var mFunctionInfo: FunctionInfo = functionInfo
        set(value) {
            // New info rebuilds the menu's sectors from its function list.
            field = value
            mMenuView?.addMenuItem(value.function_lists)
        }
    private var mWatcher: ViewSizeWatcher? = null
    /**
     * The width is also replaced by onViewSizeChanged, while the height is only set in
     * getScreenSize.
     */
    private var mScreenWidth: Int = 0 // 屏幕宽度(排除状态栏和导航栏)
    private var mScreenHeight: Int = 0 // 屏幕高度(排除状态栏和导航栏)
    private var mIsDestroy = false
    /**
     * Set when the logo is dropped on the hidden area; while true, onConfigurationChanged returns
     * before re-showing, and nothing in this class sets it back to false.
     */
    private var mIsCloseUntilNextOpen = false
    private var mIsShowing = false
    /**
     * Set by suspendClingBoundary; a tap while true only brings the logo back to full view and
     * does not open the menu.
     */
    private var mIsCling = false // 是否处于吸边状态
    private var mIsShowMenu = false // 是否显示菜单
    private var mIsMove = false // 是否正在移动
    private var mHiddenBar: HiddenBar? = null // 隐藏区
    private var mPresenter: FloatViewPresenter = FloatViewPresenter()
    private var mMenuView: CircleMenu? = null // 菜单
    private var mFloatLogo: FloatLogo? = null // 浮标logo
    /**
     * -1 means no vertical shift to undo; moveLogo records its range so show and onMenuHide can
     * animate back from end to start, and a drag clears both.
     */
    private var mMoveStartY: Int = -1 // 记录移动起点
    private var mMoveEndY: Int = -1 // 记录移动终点
    private var mPosition: Int = 1 // 浮标位置，默认左边(1:左边, 2:右边)
    private var mActivityContentView: ViewGroup? = null // activity content view
    /**
     * Only set in landscape on API 28 and above when the display has a cutout; it gates
     * needAdjustToLeft and needAdjustToRight.
     */
    private var needAdaptNotchScreen = false // 是否需要适配挖孔屏
    private var orientationEventListener: OrientationEventListener? = null
    /**
     * Delays in milliseconds before the logo half-hides; timerAgain uses LONG_TIME while the menu
     * is open.
     */
    private val TIME: Int = 5000
    private val LONG_TIME: Int = 10000
    private lateinit var clingBoundaryRunnable: Runnable
    /**
     * Pixel tolerances against the ACTION_DOWN point: a move beyond MOVE_DISTANCE counts as a
     * drag, and a release closer than UP_DISTANCE counts as a tap.
     */
    private val MOVE_DISTANCE = 20
    private val UP_DISTANCE = 10
    /**
     * Menu radius of 110 dp converted to pixels for the current density and passed to CircleMenu.
     */
    private val RADIUS = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        110f, resources.displayMetrics
    )

    companion object {
        val TAG = "FloatView"
    }

    init {
        LogHelper.i(TAG, "FloatView functionInfo=" + StringUtils.toJson(mFunctionInfo))
        // Stays hidden until show() is called.
        visibility = View.GONE
        // Must run before addAllViews: the starting position reads mScreenWidth and mScreenHeight.
        // It also sets mActivityContentView, which initWatcher needs.
        getScreenSize()
        addAllViews()
        // Posted by show, timerAgain and onConfigurationChanged, and removed by removeRunnable; it
        // closes any open menu without animation before half-hiding the logo.
        clingBoundaryRunnable = Runnable {
            if (mIsShowMenu) { // 如果开启着菜单，则隐藏掉
                mIsShowMenu = false
                mMenuView!!.visibility = View.GONE
            }
            // 吸边隐藏一半
            suspendClingBoundary()
        }
    }

    // [START 关于菜单部分]

    private fun addAllViews() {
        // Order matters: the container must exist before the notch check reads its insets, and the
        // children are added as hidden bar, logo, then menu, so each later one draws above the
        // earlier ones.
        val window = mActivity.window
        val decorView = window.decorView as FrameLayout
        mRootView = getFloatViewContentView(decorView)
        judgeNeedAdaptNotchScreen()
        initHiddenBar()

        // 根的Params, 浮标的Params
        mFloatViewParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        mRootView!!.addView(this, mFloatViewParams)
        initLogo()
        initMenu()
        // Only the saved X chooses the side. For example, with a screen width of 1080 a saved X of
        // 700 is past 540 and picks the right side (2). A cutout on the left also forces the right
        // side, and the default of 0 picks the left.
        val posX = PrefUtils.getInt(
            mActivity,
            "RIVERSDK_FLOATVIEW_SP_STORAGE",
            "LAST_X_POSITION", 0)
        val floatPosition = if (posX <= mScreenWidth / 2 && !needAdjustToRight()) {
            1
        } else {
            2
        }
        setFloatViewPosition(floatPosition)
    }

    /**
     * Checks run in a fixed order: destroyed does nothing, clung only unclings, then the menu
     * opens only if it fits vertically, and otherwise it toggles and reports the click to the
     * presenter.
     */
    private fun changeMenuState() {
        if (mIsDestroy) {
            return
        }
        if (mIsCling) { //如果是吸附状态，而现在点击，则直接移除吸边状态
            mIsCling = false
            mFloatLogo!!.setState(1)
            return
        }
        // When the menu does not fit, isOpenMenu starts an animation whose final frame calls this
        // method again; by then the top margin sits on the bound, so the check passes.
        if (!isOpenMenu()) {
            return
        }

        // 点击展开和关闭
        if (mIsShowMenu) {
            mIsShowMenu = false
            mMenuView!!.hide()
            // 统计隐藏信息
            mPresenter.statisticClick(
                mActivity,
                "1",
                FloatViewPresenter.HIDE_WINDOW_STR,
                FloatViewPresenter.HIDE_WINDOW
            )
        } else {
            mIsShowMenu = true
            updateMenuPosition()
            mMenuView!!.show()
            // 统计启动信息
            mPresenter.statisticClick(
                mActivity,
                "1",
                FloatViewPresenter.OPEN_WINDOW_STR,
                FloatViewPresenter.OPEN_WINDOW
            )
        }
    }

    // [END]

    /**
     * dispose watcher
     */
    private fun disposeWatcher() {
        if (mWatcher != null) {
            mWatcher!!.dispose()
            mWatcher = null
        }
    }

    /**
     * The container is looked up by resource id, so later FloatViews on the same activity reuse
     * it. Its status bar and navigation bar margins are computed only when it is first created.
     */
    private fun getFloatViewContentView(decorView: FrameLayout): FrameLayout {
        var viewGroup = decorView.findViewById<FrameLayout?>(
            ResourceUtils.getResourceId(
                mActivity,
                "a1_floatview_contentview_id"
            )
        )

        if (viewGroup != null) { // 使用之前添加好的容器
            return viewGroup
        } else { // 添加容器
            viewGroup = FrameLayout(mActivity)
            viewGroup.id = ResourceUtils.getResourceId(
                mActivity,
                "a1_floatview_contentview_id"
            )
            val contentViewParams: LayoutParams =
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            // 如果显示着状态栏，需要加上高度的边距
            if (DisPlayUtil.isStatusBarVisible(mActivity)) {
                contentViewParams.topMargin = DisPlayUtil.getStatusHeight(mActivity)
            }
            if (DisPlayUtil.isSupportNavBar(mActivity)) {
                if (DisPlayUtil.isNavBarVisible(mActivity)) {
                    contentViewParams.bottomMargin = DisPlayUtil.getNavBarHeight(mActivity)
                }
            }

            viewGroup.layoutParams = contentViewParams
            decorView.addView(viewGroup)
        }

        return viewGroup
    }

    /**
     * If the reported width and height disagree with the current orientation, they are swapped.
     * For example, in landscape with width 1080 and height 2200, mScreenWidth becomes 2200 and
     * mScreenHeight 1080.
     */
    private fun getScreenSize() {
        var screenWidth: Int = 0
        var screenHeight: Int = 0
        try {
            // 先获取android.R.Content View
            val window = mActivity.window
            val decorView = window.decorView
            val frameLayout = decorView.findViewById<View?>(android.R.id.content)
            // Casting a missing content view throws here, which sends control to the catch block
            // and the real screen size.
            mActivityContentView = frameLayout as ViewGroup

            screenWidth = mActivityContentView!!.width
            screenHeight = mActivityContentView!!.height
            val isScreenPortrait = DisPlayUtil.isScreenPortrait(mActivity)
            // 转屏时受影响，需要修正
            if ((!isScreenPortrait) && (screenWidth < screenHeight)) { //横屏和宽小于高
                mScreenWidth = screenHeight
                mScreenHeight = screenWidth
            } else if (isScreenPortrait && (screenWidth > screenHeight)) { //竖屏和宽大于高
                mScreenWidth = screenHeight
                mScreenHeight = screenWidth
            } else {
                mScreenWidth = screenWidth
                mScreenHeight = screenHeight
            }

        } catch (e: Exception) {
            LogHelper.e(TAG, "getScreenSize error:" + e.message)
            val realScreenSize = DisPlayUtil.getRealScreenSize(mActivity)
            mScreenWidth = realScreenSize[0]
            mScreenHeight = realScreenSize[1]
        }
    }

    private fun hideBar() {
        mHiddenBar!!.visibility = View.GONE
    }

    /**
     * The bar is added to the shared container before this view and stays GONE until a drag
     * begins.
     */
    private fun initHiddenBar() {
        mHiddenBar = HiddenBar(mActivity)
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        mRootView!!.addView(mHiddenBar, params)
        mHiddenBar!!.visibility = View.GONE
    }

    /**
     * The logo size read back later through getParams().getSize() is in dp, and the callers
     * convert it with dpToPx.
     */
    private fun initLogo() {
        val builder = FloatLogo.Builder()
        builder.setLogoResName("a1_sdk_floatview_logo")
        builder.setLogoParams(50)
        builder.setHideLeftLogoResName("a1_sdk_floatview_logo_hide_left")
        builder.setHideRightLogoResName("a1_sdk_floatview_logo_hide_right")
        builder.setRedPointPicResName("a1_sdk_floatview_redpoint")
        builder.setRedPointMargin(5)
        builder.setRedPointParams(7)

        // set logo img url
        builder.setLogoImgUrl(mFunctionInfo.getSdk_icon())
        mFloatLogo = builder.build(mActivity)
        addView(mFloatLogo)
    }

    /**
     * Measuring right away makes getMeasuredWidth and getMeasuredHeight usable for placing the
     * menu before any layout pass.
     */
    private fun initMenu() {
        mMenuView = CircleMenu(mActivity, RADIUS)
        initMenuData()
        mMenuView!!.setOnMenuItemClickListener(this)
        mMenuView!!.setMenuStateChangeListener(this)
        mMenuView!!.visibility = View.GONE
        mMenuParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        mRootView!!.addView(mMenuView, mMenuParams)
        val widthSpec = MeasureSpec.makeMeasureSpec(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        val heightSpec = MeasureSpec.makeMeasureSpec(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        mMenuView!!.measure(widthSpec, heightSpec)
    }

    /**
     * Items are added only while the menu holds at most one item, so a repeated call does not add
     * the list again.
     */
    private fun initMenuData() {
        if (mMenuView!!.getMenuItemCount() <= 1) {
            mMenuView!!.addMenuItem(mFunctionInfo.function_lists)
        }
    }

    /**
     * init watcher
     */
    private fun initWatcher() {
        // Runs once per show cycle: hide disposes the watcher, and the next show creates a new
        // one. It needs mActivityContentView, which getScreenSize sets.
        if (mWatcher == null) {
            mWatcher = ViewSizeWatcher(mActivityContentView!!)
            mWatcher!!.addListener(this)
            mWatcher!!.start()
        }
    }

    // [关于吸边逻辑]

    private fun isHideLogo(): Boolean {
        // The hidden area is a box centred horizontally at the top of the screen. For example,
        // with a width of 1080 and an area width of 200, it accepts left margins from 440 to 640
        // and top margins from 0 to the area height. A hit hides the logo and hands the close flag
        // to the presenter.
        if ((mFloatViewParams!!.leftMargin >= mScreenWidth / 2 - mHiddenBar!!.getHiddenAreaWidth() / 2)
            && (mFloatViewParams!!.leftMargin <= mScreenWidth / 2 + mHiddenBar!!.getHiddenAreaWidth() / 2)
            && (mFloatViewParams!!.topMargin >= 0)
            && (mFloatViewParams!!.topMargin <= mHiddenBar!!.getHiddenAreaHeight())
        ) {
            hide()
            mIsCloseUntilNextOpen = true
            mPresenter.setCloseUntilNextOpen(mIsCloseUntilNextOpen)
            return true
        }

        return false
    }
    /**
     * The menu is centred vertically on the logo, so the logo's top must keep half the menu above
     * and below it. For example, with a menu height of 600 and a logo size of 150, the minimum top
     * is 300 - 75 = 225; a top of 100 animates from 100 to 225 and returns false.
     */
    private fun isOpenMenu(): Boolean {
        val size = DisPlayUtil.dpToPx(mActivity, mFloatLogo!!.getParams()!!.getSize())
        if ((mFloatViewParams!!.topMargin < (mMenuView!!.getMeasuredHeight() / 2 - size / 2))) {
            moveLogo(mFloatViewParams!!.topMargin, mMenuView!!.getMeasuredHeight() / 2 - size / 2, true)
            return false
        } else if (mFloatViewParams!!.topMargin > (mScreenHeight - mMenuView!!.getMeasuredHeight() / 2 - size / 2)) {
            moveLogo(mFloatViewParams!!.topMargin, mScreenHeight - mMenuView!!.getMeasuredHeight() / 2 - size / 2, true)
            return false
        }
        return true
    }
    /**
     * For example, with a width of 1080, a left margin of 539 is on the left (1) and 540 is on the
     * right (2).
     */
    private fun judgeLogoPosition() {
        // switch in horizontal center?
        if ((mScreenWidth / 2) > mFloatViewParams!!.leftMargin) {
            mPosition = 1
        } else {
            mPosition = 2
        }
    }
    /**
     * Only in landscape on API 28 and above: the logo starts on the side opposite the cutout, and
     * an orientation listener moves it whenever the device turns the other way round. Window
     * insets are null until the container is attached, and then nothing is set.
     */
    private fun judgeNeedAdaptNotchScreen() {
        // 1. 极端情况特别处理·横屏时，刘海屏左移到右边\右移到左遍时
        if ((Build.VERSION.SDK_INT >= 28)
            && (!DisPlayUtil.isScreenPortrait(mActivity))
        ) {
            val windowInsets = mRootView!!.rootWindowInsets
            if(windowInsets != null) {
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    if (displayCutout.safeInsetLeft > 0) { // 左边有刘海
                        mPosition = 2
                    } else { // 右边有刘海
                        mPosition = 1
                    }
                    needAdaptNotchScreen = true
                    orientationEventListener = object : OrientationEventListener(mActivity) {
                        private var floatLogoPosition = mPosition
                        private var lastPosition = mPosition
                        override fun onOrientationChanged(orientation: Int) {
                            if (orientation == -1) {  //手机平放时，检测不到有效的角度
                                return
                            }

                            // Angles 1 to 179 map to the left and the rest to the right; for
                            // example, 90 gives 1, while 270 and 0 give 2. The position is applied
                            // only when the side changes.
                            floatLogoPosition =
                                if ((1 <= orientation) && (179 >= orientation)) {
                                    1
                                } else {
                                    2
                                }

                            if (lastPosition != floatLogoPosition) {
                                setFloatViewPosition(floatLogoPosition)
                            }

                            lastPosition = floatLogoPosition
                        }
                    }
                    // 加入监听
                    if (orientationEventListener!!.canDetectOrientation()) {
                        LogHelper.d(TAG, "Can detect orientation")
                        orientationEventListener!!.enable()
                    } else {
                        LogHelper.d(TAG, "Cannot detect orientation")
                        orientationEventListener!!.disable()
                    }
                }
            }
        }
    }
    /**
     * Animates only the top margin over 800 ms. When isOpenMenu is true, the frame that reaches
     * endY calls changeMenuState to open the menu. The start and end are kept so the shift can be
     * undone later.
     */
    private fun moveLogo(startY: Int, endY: Int, isOpenMenu: Boolean) {
        if (mIsDestroy) {
            return
        }
        mMoveStartY = startY
        mMoveEndY = endY
        val valueAnimator = ValueAnimator.ofInt(startY, endY)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val animatedValue = animation.getAnimatedValue() as Int
                mFloatViewParams!!.topMargin = animatedValue
                setLayoutParams(mFloatViewParams)
                if (animatedValue == endY && isOpenMenu) {
                    changeMenuState()
                }
            }
        })
        valueAnimator.setDuration(800)
        valueAnimator.setTarget(this)
        valueAnimator.start()
    }
    /**
     * Uses this view's root window insets and is true only when the notch flag is set and the
     * cutout is on the right.
     */
    private fun needAdjustToLeft(): Boolean {
        var result = false
        if ((Build.VERSION.SDK_INT >= 28) && needAdaptNotchScreen) {
            val displayCutout = getRootWindowInsets().displayCutout
            result = ((displayCutout?.safeInsetRight ?: 0) > 0); // 右边有刘海
        }

        return result
    }
    private fun needAdjustToRight(): Boolean {
        var result = false
        if ((Build.VERSION.SDK_INT >= 28) && needAdaptNotchScreen) {
            val displayCutout = getRootWindowInsets().displayCutout
            result = ((displayCutout?.safeInsetLeft ?: 0) > 0); // 左边有刘海
        }

        return result
    }
    private fun removeRunnable() {
        getHandler().removeCallbacks(clingBoundaryRunnable)
    }
    /**
     * Stores both margins in pixels; addAllViews and setFloatViewPosition read them back on a
     * later start.
     */
    private fun saveMovePosition() {
        PrefUtils.putInt(
            mActivity,
            "RIVERSDK_FLOATVIEW_SP_STORAGE",
            "LAST_X_POSITION",
            mFloatViewParams!!.leftMargin
        )
        PrefUtils.putInt(
            mActivity,
            "RIVERSDK_FLOATVIEW_SP_STORAGE",
            "LAST_Y_POSITION",
            mFloatViewParams!!.topMargin
        )
    }
    /**
     * Positions outside 1 and 2 are ignored. The saved X is overwritten at once by the edge, so
     * only the saved Y survives. When no Y is saved, the logo is centred; for example, a height of
     * 1920 and a size of 150 give 885.
     */
    private fun setFloatViewPosition(position: Int) {
        if ((1 <= position) && (2 >= position)) {
            val size: Int = DisPlayUtil.dpToPx(mActivity, mFloatLogo!!.getParams()!!.getSize())
            val defaultY = (mScreenHeight - size) / 2
            val lastX: Int = PrefUtils.getInt(
                mActivity,
                "RIVERSDK_FLOATVIEW_SP_STORAGE",
                "LAST_X_POSITION",
                0
            )
            val lastY: Int = PrefUtils.getInt(
                mActivity,
                "RIVERSDK_FLOATVIEW_SP_STORAGE",
                "LAST_Y_POSITION",
                defaultY
            )

            mFloatViewParams!!.leftMargin = lastX
            mFloatViewParams!!.topMargin = lastY
            // The right side is always flush with the right edge, the left side with the left edge.
            if (2 == position) {
                mFloatViewParams!!.leftMargin = mScreenWidth - size
            } else {
                mFloatViewParams!!.leftMargin = 0
            }

            // 更新吸边状态
            if (mIsCling && (mPosition != position)) {
                mFloatLogo!!.setState(
                    if (1 == position) {
                        2
                    } else {
                        3
                    }
                )
                mFloatLogo!!.refresh(position)
            }

            if (mIsShowMenu) { // 如果开启着菜单，则隐藏掉
                mIsShowMenu = false
                mMenuView!!.visibility = View.GONE
            }

            mPosition = position
            setLayoutParams(mFloatViewParams)
        }
    }

    /**
     * refresh the hiddenbar topmargin when the phone angle change.
     */
    private fun setHiddenBarTopMarginIfNeed() {
        // Portrait on API 28 and above only: if the bar's hide view lies inside the first cutout
        // rectangle, the bar's top margin is set to the cutout's safe top inset.
        if ((Build.VERSION.SDK_INT >= 28)
            && (DisPlayUtil.isScreenPortrait(mActivity))
        ) {
            val lp = mHiddenBar!!.getLayoutParams() as LayoutParams

            val windowInsets = mRootView!!.rootWindowInsets
            if(windowInsets == null) return
            val displayCutout = windowInsets.displayCutout
            if(displayCutout==null) return
            val rects = displayCutout.boundingRects
            if(rects.size==0) return

            val locations = IntArray(2)
            mHiddenBar!!.getHideView().getLocationOnScreen(locations)
            // 判断一下 如果坐标有为0的，则暂不设置，因为添加到window之前是为0的
            if((locations[0]==0)||(locations[1]==0)) return
            if(rects[0].contains(locations[0], locations[1])){
                lp.topMargin = displayCutout.safeInsetTop
            }
        }
    }
    /**
     * The presenter decides, from the current function info, whether the logo shows its red point.
     */
    private fun setLogoRedPointState() {
        if (mPresenter.getLogoRedPointState(mFunctionInfo)) { //要显示logo
            mFloatLogo!!.setRedPointState(true)
        } else { //不显示logo
            mFloatLogo!!.setRedPointState(false)
        }
    }
    /**
     * Uses the same box as isHideLogo, so the bar's background changes exactly when a release
     * would close the logo.
     */
    private fun showBar() {
        mHiddenBar!!.visibility = View.VISIBLE
        setHiddenBarTopMarginIfNeed()
        // 到达隐藏区域要改变样式
        if ((mFloatViewParams!!.leftMargin >= mScreenWidth / 2 - mHiddenBar!!.getHiddenAreaWidth() / 2)
            && (mFloatViewParams!!.leftMargin <= mScreenWidth / 2 + mHiddenBar!!.getHiddenAreaWidth() / 2)
            && (mFloatViewParams!!.topMargin >= 0)
            && (mFloatViewParams!!.topMargin <= mHiddenBar!!.getHiddenAreaHeight())
        ) {
            // 把状态栏背景修改颜色
            mHiddenBar!!.showBackground()
        } else {
            // 隐藏状态栏背景颜色
            mHiddenBar!!.hideBackground()
        }
    }
    /**
     * Changes only the logo's state and image, not the margins; state 2 is used on the left and 3
     * on the right.
     */
    private fun suspendClingBoundary() {
        if (mPosition == 1) { // 左边隐藏一半
            mFloatLogo!!.setState(2)
        } else if (mPosition == 2) { // 右边隐藏一半
            mFloatLogo!!.setState(3)
        }
        mFloatLogo!!.refresh(mPosition)
        setLayoutParams(mFloatViewParams)
        mIsCling = true
    }
    /**
     * A notch rule, when it applies, overrides the midpoint rule. Otherwise, for example with a
     * width of 1080 and a logo size of 150, a left margin of 600 snaps to 930 on the right and 400
     * snaps to 0 on the left. Every branch shows the full logo, restarts the timer and saves the
     * position.
     */
    private fun suspendMoveEnd() {
        if (needAdjustToRight()) {
            // 移到右边
            val width = DisPlayUtil.dpToPx(mActivity, mFloatLogo!!.getParams()!!.getSize())
            mFloatViewParams!!.leftMargin = mScreenWidth - width
            mIsCling = false
            mPosition = 2
            mFloatLogo!!.setState(1)
            mFloatLogo!!.refresh(mPosition)
        } else if (needAdjustToLeft()) {
            // 移到左边
            mFloatViewParams!!.leftMargin = 0
            mIsCling = false
            mPosition = 1
            mFloatLogo!!.setState(1)
            mFloatLogo!!.refresh(mPosition)
        } else {
            if (mScreenWidth / 2 <= mFloatViewParams!!.leftMargin) { // 右边吸边
                val width: Int = DisPlayUtil.dpToPx(mActivity, mFloatLogo!!.getParams()!!.getSize())
                mFloatViewParams!!.leftMargin = mScreenWidth - width
                mIsCling = false
                mPosition = 2
                mFloatLogo!!.setState(1)
                mFloatLogo!!.refresh(mPosition)
            } else { // 左边吸边
                mFloatViewParams!!.leftMargin = 0
                mIsCling = false
                mPosition = 1
                mFloatLogo!!.setState(1)
                mFloatLogo!!.refresh(mPosition)
            }
        }

        setLayoutParams(mFloatViewParams)
        timerAgain()
        saveMovePosition()
    }
    /**
     * Removes any pending run before posting so that only one half-hide is queued at a time.
     */
    private fun timerAgain() {
        getHandler().removeCallbacks(clingBoundaryRunnable)
        if (mIsShowMenu) {
            getHandler().postDelayed(clingBoundaryRunnable, LONG_TIME.toLong())
        } else {
            getHandler().postDelayed(clingBoundaryRunnable, TIME.toLong())
        }
    }

    // [START 动画部分]

    private fun updateMenuPosition() {
        // Centres the menu on the logo vertically. For example, with a logo top of 500, a size of
        // 150 and a menu height of 600, the menu top is 500 + 75 - 300 = 275. On the right, the
        // menu's right edge meets the screen edge.
        val size: Int = DisPlayUtil.dpToPx(mActivity, mFloatLogo!!.getParams()!!.getSize())
        if (mPosition == 1) { // 位于屏幕左边
            mMenuView!!.updatePosition(mPosition)
            mMenuParams!!.topMargin =
                mFloatViewParams!!.topMargin + size / 2 - mMenuView!!.getMeasuredHeight() / 2
            mMenuParams!!.leftMargin = 0
            mMenuView!!.setLayoutParams(mMenuParams)
        } else { // 位于屏幕右边
            mMenuView!!.updatePosition(mPosition)
            mMenuParams!!.topMargin =
                mFloatViewParams!!.topMargin + size / 2 - mMenuView!!.getMeasuredHeight() / 2
            mMenuParams!!.leftMargin = mScreenWidth - mMenuView!!.getMeasuredWidth()
            mMenuView!!.setLayoutParams(mMenuParams)
        }
    }
    private fun updateViewPosition() {
        // Raw position minus the touch offset inside the logo gives the logo's new top-left
        // corner.
        mFloatViewParams!!.leftMargin = (mNowX - mTouchStartX).toInt() // 更新浮动窗口位置参数
        // 状态栏的边距也是占用floatview的
        mFloatViewParams!!.topMargin = (mNowY - mTouchStartY).toInt() // 更新浮动窗口位置参数
        viewMoveRestrict()
        setLayoutParams(mFloatViewParams)
    }
    /**
     * Keeps the whole logo on screen. For example, with a width of 1080 and a size of 150, a left
     * margin of 1000 becomes 930 and -20 becomes 0.
     */
    private fun viewMoveRestrict() {
        val size: Int = DisPlayUtil.dpToPx(mActivity, mFloatLogo!!.getParams()!!.getSize())
        if (mFloatViewParams!!.leftMargin > mScreenWidth - size) {
            mFloatViewParams!!.leftMargin = mScreenWidth - size
        } else if (mFloatViewParams!!.leftMargin <= 0) {
            mFloatViewParams!!.leftMargin = 0
        }

        if (mFloatViewParams!!.topMargin >= mScreenHeight - size) {
            mFloatViewParams!!.topMargin = mScreenHeight - size
        } else if (mFloatViewParams!!.topMargin <= 0) {
            mFloatViewParams!!.topMargin = 0
        }
    }

    // [END 动画部分]

    //[START 供外部调用的接口]

    fun destroy() {
        clearAnimation()
        mFloatLogo!!.clearAnimation()
        mMenuView!!.clearAnimation()
        mHiddenBar!!.clearAnimation()
        mIsDestroy = true
        mIsMove = false
        mIsCling = false
        mIsShowMenu = false
        mIsShowing = false

        // 去掉监听
        if (orientationEventListener != null) {
            orientationEventListener!!.disable()
        }

        removeRunnable()
    }
    /**
     * Also disposes the size watcher, so width changes are not followed until show runs again.
     */
    fun hide() {
        LogHelper.d(TAG,"----------------hide-----------------")
        if(mIsDestroy) return
        hideBar()
        removeRunnable()
        mIsShowMenu = false
        mIsMove = false
        visibility = View.GONE
        mIsShowing = false
        mFloatLogo!!.hide()
        mMenuView!!.visibility = View.GONE
        disposeWatcher()
    }
    /**
     * show() posts the half-hide timer, which is removed at once so it can be re-posted after
     * repositioning. The screen size is then measured again. A top margin beyond the new height
     * moves to height minus logo size; for example, 1500 with a height of 1080 and a size of 150
     * becomes 930.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogHelper.d(TAG,"onConfigurationChanged")
        if (mIsCloseUntilNextOpen) return

        show()
        removeRunnable()
        getScreenSize() // we must check the current Screen size


        val logoSize: Int = DisPlayUtil.dpToPx(mActivity, mFloatLogo!!.getParams()!!.getSize())
        val marginLeft = mFloatViewParams!!.leftMargin
        val marginTop: Int = if (mFloatViewParams!!.topMargin > mScreenHeight)
            (mScreenHeight - logoSize)
        else
            mFloatViewParams!!.topMargin


        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Both orientations apply the same rule: a right-side logo sits flush with the new
                // right edge, and a left-side logo keeps its margins.
                if (mPosition == 2) {
                    // 右边则摆放到最右侧
                    mFloatViewParams!!.leftMargin = mScreenWidth - logoSize
                    mFloatViewParams!!.topMargin = marginTop
                } else {
                    mFloatViewParams!!.leftMargin = marginLeft
                    mFloatViewParams!!.topMargin = marginTop
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                if (mPosition == 2) {
                    // 右边则摆放到最右侧
                    mFloatViewParams!!.leftMargin = mScreenWidth - logoSize
                    mFloatViewParams!!.topMargin = marginTop
                } else {
                    mFloatViewParams!!.leftMargin = marginLeft
                    mFloatViewParams!!.topMargin = marginTop
                }
            }
        }


        setLayoutParams(mFloatViewParams)

        getHandler().postDelayed(clingBoundaryRunnable, TIME.toLong())
    }
    /// override method -----------------------------------------------------------------
    override fun onMenuHide() {
        // 如果有存储移动位置，则恢复
        show()
        // Reverses a vertical shift that isOpenMenu made so the menu could open, then clears the
        // record so it runs only once.
        if ((mMoveStartY != -1) && (mMoveEndY != -1)) {
            moveLogo(mMoveEndY, mMoveStartY, false)
            mMoveStartY = -1
            mMoveEndY = -1
        }
    }
    override fun onMenuItemClick(tag: String?, menuFunctionInfo: MenuFunctionInfo?) {
        // The close item toggles the menu shut. Other items go to the presenter, and a true result
        // refreshes that item's red point.
        if (CircleMenu.CLOSE == tag) { //点击关闭按钮，则不滑出菜单
            changeMenuState()
        } else {
            if (mPresenter.onItemClick(mActivity, this, mFunctionInfo, menuFunctionInfo)) { //菜单项有小红点时，更新菜单小红点状态
                mMenuView!!.setRedPointState(menuFunctionInfo)
            }
        }
    }
    override fun onMenushow() {
        // 菜单显示时，隐藏隐藏区和浮标
        hideBar()
        // The half-hide timer is removed so it cannot fire while the logo is hidden behind the
        // open menu.
        removeRunnable()
        mIsShowMenu = true
        mIsMove = false
        visibility = View.GONE
    }
    /**
     * Always returns true, so this view consumes every touch sequence that starts on it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mNowX = event.rawX // 触摸位置改变时，进行位置判断和处理
        // The container's top margin (the status bar's height while that shows) is taken off the
        // raw Y.
        mNowY = (event.rawY - (mRootView!!.layoutParams as LayoutParams).topMargin) // 由于获取到的浮动窗口高度少了状态栏


        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                removeRunnable()
                mIsMove = false
                // 获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = event.x
                mTouchStartY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // 允许移动的误差
                if (((mTouchStartY - event.y) > MOVE_DISTANCE) || ((mTouchStartY - event.y) < -MOVE_DISTANCE) || ((mTouchStartX - event.x) > MOVE_DISTANCE) || ((mTouchStartX - event.x) < -MOVE_DISTANCE)
                ) { //移动开始、结束位置重置
                    mMoveStartY = -1
                    mMoveEndY = -1
                    // 整体显示隐藏区域:
                    showBar()
                    mFloatLogo!!.setState(1) // 或者移动到一直显示
                    // 滑动加载图标或者
                    mIsMove = true
                    if (mIsShowMenu) { // 如果开启着菜单，则隐藏掉
                        mIsShowMenu = false
                        mMenuView!!.visibility = View.GONE
                    }
                    updateViewPosition()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                judgeLogoPosition()
                // 判断是否拖到隐藏区域:
                if (isHideLogo()) {
                    return true
                }

                // 允许移动的误差
                if (((mTouchStartY - event.y) >= UP_DISTANCE) || ((mTouchStartY - event.y) <= -UP_DISTANCE) || ((mTouchStartX - event.x) >= UP_DISTANCE) || ((mTouchStartX - event.x) <= -UP_DISTANCE)
                ) { //重置坐标
                    // A drag clears the touch origin, and suspendMoveEnd below does the snapping.
                    mTouchStartX = 0f
                    mTouchStartY = 0f
                } else {
                    // Runs before suspendMoveEnd. If the menu opens right away, mIsShowMenu is
                    // already true, so timerAgain uses LONG_TIME. If isOpenMenu starts an
                    // animation instead, the flag is still false and TIME is used.
                    changeMenuState()
                }
                suspendMoveEnd()

                hideBar()
                mIsMove = false
            }
            else -> {}
        }

        return true
    }
    override fun onViewSizeChanged(view: View?, w: Int, h: Int) {
        LogHelper.d(TAG, "onViewSizeChanged width=$w,height=$h")
        // Only the width is updated; the height keeps its last value from getScreenSize.
        mScreenWidth = w
        if (!mIsShowing) { //如果此时浮标未显示，则不处理
            return
        }
        // 当前旧的状态下自适应到边界,边角部分的也做处理，目前先按照左右放置，边界的顶部得修正一下位置
        if (mPosition == 1) { // 位于左边
            // The menu's top follows the logo's top here instead of being centred, and the menu
            // goes to the matching screen edge before the logo snaps.
            mMenuParams!!.topMargin = mFloatViewParams!!.topMargin
            mMenuParams!!.leftMargin = 0
        } else if (mPosition == 2) {
            mMenuParams!!.topMargin = mFloatViewParams!!.topMargin
            mMenuParams!!.leftMargin = mScreenWidth - mMenuView!!.getWidth()
        }

        mMenuView!!.setLayoutParams(mMenuParams)
        // 吸边浮标自适应到边界
        suspendMoveEnd()
    }
    fun show() {
        if(mIsDestroy) return

        // Resets the logo to full view, posts a fresh half-hide timer and starts the size watcher.
        // It then undoes any vertical shift left by moveLogo.
        mIsShowing = true
        removeRunnable()
        mMenuView!!.visibility = View.GONE
        visibility = View.VISIBLE
        setLogoRedPointState() // 设置小红点显隐
        mFloatLogo!!.setState(1)
        mIsCling = false
        mFloatLogo!!.show()
        getHandler().postDelayed(clingBoundaryRunnable, TIME.toLong())
        initWatcher()

        // 如果有存储移动位置，则恢复
        if ((mMoveStartY != -1) && (mMoveEndY != -1)) {
            moveLogo(mMoveEndY, mMoveStartY, false)
            mMoveStartY = -1
            mMoveEndY = -1
        }
    }
    //[END 供外部调用的接口]
}
