/*
 * Gives every hook of a hosted screen an empty default, so a subclass overrides only the ones it
 * uses. The one hook with real behaviour is the back key, which ends the host activity.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

/** A screen's content, hosted by an SDK activity that passes its lifecycle, back key and results on. */
public abstract class IView extends FrameLayout implements TextWatcher, View.OnClickListener {
    protected Activity mActivity;

    /**
     * The same activity serves as the view's Context and as the activity that onBackPressed
     * finishes.
     */
    public IView(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * By default the back key closes the whole host activity, so a screen that should step back
     * within itself must override this.
     */
    public void onBackPressed() {
        mActivity.finish();
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
