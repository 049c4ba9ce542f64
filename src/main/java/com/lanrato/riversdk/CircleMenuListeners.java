/*
 * Callbacks of the float view's ring menu: one fires on an item click with its tag and function,
 * the other on show and hide.
 */
package com.lanrato.riversdk;

import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/** Listeners of the float view's ring menu. */
public interface CircleMenuListeners {
    interface OnMenuItemClickListener {
        void onMenuItemClick(String tag, MenuFunctionInfo menuFunctionInfo);
    }

    interface MenuStateChangeListener {
        void onMenushow();

        void onMenuHide();
    }
}
