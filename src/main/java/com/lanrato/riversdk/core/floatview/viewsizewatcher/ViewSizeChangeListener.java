/*
 * Receives a watched view with its new width and height in pixels.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

public interface ViewSizeChangeListener {
    void onViewSizeChanged(View view, int w, int h);
}
