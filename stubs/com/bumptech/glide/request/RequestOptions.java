// Stand-in for Glide's RequestOptions (Glide's dependencies aren't served here): the placeholder,
// error and fallback images and the scale type of one load.
package com.bumptech.glide.request;

import android.widget.ImageView;

public class RequestOptions {
    public int placeholder;
    public int error;
    public int fallback;
    public ImageView.ScaleType scaleType;

    public RequestOptions placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public RequestOptions error(int resId) {
        error = resId;
        return this;
    }

    public RequestOptions fallback(int resId) {
        fallback = resId;
        return this;
    }

    public RequestOptions centerCrop() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public RequestOptions fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }
}
