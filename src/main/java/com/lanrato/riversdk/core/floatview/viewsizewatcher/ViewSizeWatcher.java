/*
 * Registers itself as a layout-change listener on one view group between start and dispose. It
 * passes size changes on to the listeners added.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Tells its listeners each new size of a view (e.g. after rotation or a window resize). */
public class ViewSizeWatcher implements View.OnLayoutChangeListener {
    private final ViewGroup mView;
    private final List<ViewSizeChangeListener> mListeners = new ArrayList<>();

    public ViewSizeWatcher(ViewGroup view) {
        mView = view;
    }

    public void addListener(ViewSizeChangeListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mView.addOnLayoutChangeListener(this);
    }

    /**
     * Also empties the list, so a later start would need its listeners added again.
     */
    public void dispose() {
        mView.removeOnLayoutChangeListener(this);
        mListeners.clear();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int w = right - left, h = bottom - top;
        // Only a changed width or height notifies. Example: a move from left 0..1080 to 100..1180
        // keeps width 1080 and stays silent.
        if (w != oldRight - oldLeft || h != oldBottom - oldTop) {
            for (ViewSizeChangeListener listener : mListeners) {
                listener.onViewSizeChanged(v, w, h);
            }
        }
    }
}
