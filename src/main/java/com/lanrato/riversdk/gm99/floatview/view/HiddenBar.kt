/*
 * Inflates the hidden-bar layout, found by resource name, and keeps its "rl_content" view as the
 * hide area, whose background can be switched on or off.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout

import com.lanrato.riversdk.common.utils.ResourceUtils

class HiddenBar(context: Context) : FrameLayout(context) {


    private val mHiddenArea: View

    init {
        val view = inflate(context, ResourceUtils.getLayoutId(
                context,
                "a1_sdk_floatview_hidden_bar"
        ), null)
        // !! throws during construction if the layout lacks "rl_content".
        mHiddenArea = view.findViewById<View>(ResourceUtils.getResourceId(context, "rl_content"))!!

        addView(view)
    }

    /**
     * The height is the whole bar's and the width is the inner area's; both are 0 until measured.
     */
    fun getHiddenAreaHeight(): Int {
        return measuredHeight
    }

    fun getHiddenAreaWidth(): Int {
        return mHiddenArea.measuredWidth
    }

    fun getHideView(): View {
        return mHiddenArea
    }

    /**
     * A transparent colour replaces the drawable, leaving the area in place.
     */
    fun hideBackground() {
        mHiddenArea.setBackgroundColor(Color.TRANSPARENT)
    }

    fun showBackground() {
        mHiddenArea.setBackgroundResource(
                ResourceUtils.getDrawableId(
                        context,
                        "a1_sdk_floatview_hidden_area_bg"
                )
        )
    }
}
