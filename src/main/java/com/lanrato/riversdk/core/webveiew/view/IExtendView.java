/*
 * Base for a view laid over a web page screen. WebViewActivity makes it by name through
 * ComponentFactory with the (Activity, SDKWebView) constructor and adds it above the page. It then
 * calls onCreate and show, and afterwards forwards each lifecycle event and activity result.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/** A view laid over a web page screen (e.g. a toolbar), told of the screen's lifecycle. */
public abstract class IExtendView extends FrameLayout implements View.OnClickListener {
    protected SDKWebView mSDKWebview;
    private boolean neverShow;

    /**
     * The web view is kept so that subclasses can drive page navigation, for example goBackPage or
     * reloadPage.
     */
    public IExtendView(Activity activity, SDKWebView webView) {
        super(activity);
        mSDKWebview = webView;
    }

    public boolean isNeverShow() {
        return neverShow;
    }

    public void setNeverShow(boolean neverShow) {
        this.neverShow = neverShow;
    }

    public abstract void show();

    public abstract void hide();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
