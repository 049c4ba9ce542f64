/*
 * Frame layout stacking a square logo image and a smaller red-point image, both sized from dp
 * values in Params. The logo's picture follows the docking state given to setState. refresh moves
 * the red point between the top-left and top-right corners. The Builder collects Params, and build
 * creates the view from them.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * The float view's logo with its red point. State 1 shows the whole logo (the server's image when
 * it gives one), 2 and 3 the halves shown while docked at the left or right edge.
 */
public class FloatLogo extends FrameLayout {
    private final Params mParams;
    private final ImageView mLogo;
    private final ImageView mRedPoint;
    private int mState;

    private FloatLogo(Activity activity, Params params) {
        super(activity);
        mParams = params;
        int size = DisPlayUtil.dpToPx(activity, params.size);
        mLogo = new ImageView(activity);
        addView(mLogo, new LayoutParams(size, size));
        int redPointSize = DisPlayUtil.dpToPx(activity, params.redPointSize);
        mRedPoint = new ImageView(activity);
        mRedPoint.setImageResource(drawable(params.redPointResName));
        mRedPoint.setVisibility(GONE);
        // Added after the logo, so the frame draws the red point on top of it; it starts hidden
        // until setRedPointState(true).
        addView(mRedPoint, new LayoutParams(redPointSize, redPointSize));
        // mState starts at 0, so this first setState(1) always passes the equality check and loads
        // the full logo.
        setState(1);
        // Position 1 places the red point at the top-right corner to start with.
        refresh(1);
    }

    public Params getParams() {
        return mParams;
    }

    public void setState(int state) {
        // Repeating the current state does nothing, which keeps Glide from reloading the remote
        // logo on every call.
        if (state == mState) {
            return;
        }
        mState = state;
        if (state == 1 && StringUtils.isNotEmpty(mParams.logoImgUrl)) {
            int logo = drawable(mParams.logoResName);
            // The local logo drawable covers the wait and a failed load of the remote image.
            Glide.with(getContext()).load(mParams.logoImgUrl)
                    .apply(new RequestOptions().placeholder(logo).error(logo).fallback(logo)).into(mLogo);
        } else {
            // State 2 picks the left-half image and 3 the right-half image. Any other value,
            // including 1 without a URL, picks the full local logo.
            mLogo.setImageResource(drawable(state == 2 ? mParams.hideLeftResName
                    : state == 3 ? mParams.hideRightResName : mParams.logoResName));
        }
    }

    /** Puts the red point on the logo's corner away from the edge at {@code position} (1 left, 2 right). */
    public void refresh(int position) {
        LayoutParams lp = (LayoutParams) mRedPoint.getLayoutParams();
        // Example: position 2 gives TOP|LEFT; 1 or any other value gives TOP|RIGHT.
        lp.gravity = Gravity.TOP | (position == 2 ? Gravity.LEFT : Gravity.RIGHT);
        // All three margins get the same dp value converted to px. With the gravity set above, the
        // frame applies the top margin and the margin on the chosen side.
        lp.topMargin = lp.leftMargin = lp.rightMargin = DisPlayUtil.dpToPx(getContext(), mParams.redPointMargin);
        mRedPoint.setLayoutParams(lp);
    }

    public void setRedPointState(boolean show) {
        mRedPoint.setVisibility(show ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private int drawable(String name) {
        return ResourceUtils.getDrawableId(getContext(), name);
    }

    /** Sizes in dp, images by drawable name. */
    public static class Params {
        private int size;
        private int redPointSize;
        private int redPointMargin;
        private String logoResName;
        private String hideLeftResName;
        private String hideRightResName;
        private String redPointResName;
        private String logoImgUrl;

        public int getSize() {
            return size;
        }
    }

    public static class Builder {
        /**
         * One Params per Builder: build hands this same object to the logo. Setters called
         * afterwards therefore change the names and URL that a later setState reads.
         */
        private final Params p = new Params();

        public Builder setLogoResName(String name) {
            p.logoResName = name;
            return this;
        }

        public Builder setLogoParams(int size) {
            p.size = size;
            return this;
        }

        public Builder setHideLeftLogoResName(String name) {
            p.hideLeftResName = name;
            return this;
        }

        public Builder setHideRightLogoResName(String name) {
            p.hideRightResName = name;
            return this;
        }

        public Builder setRedPointPicResName(String name) {
            p.redPointResName = name;
            return this;
        }

        public Builder setRedPointMargin(int margin) {
            p.redPointMargin = margin;
            return this;
        }

        public Builder setRedPointParams(int size) {
            p.redPointSize = size;
            return this;
        }

        public Builder setLogoImgUrl(String url) {
            p.logoImgUrl = url;
            return this;
        }

        public FloatLogo build(Activity activity) {
            return new FloatLogo(activity, p);
        }
    }
}
