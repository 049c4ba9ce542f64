/*
 * Activity shell that builds a view by class name and shows it as its content. After the
 * platform's own handling, it forwards each lifecycle step, back press and activity result to that
 * view.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.factory.ComponentFactory;

/**
 * Hosts the screen named by the IVIEW_CLASS_PATH extra (the login view; the store screen through
 * GooglePlayV3Activity), made by ComponentFactory from (this, extras).
 */
public class SDKLoginActivity extends Activity {
    private IView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class is asked for a constructor taking (Activity, Bundle). The whole extras bundle
        // is passed, so the view reads its own keys from it.
        Object made = ComponentFactory.createInstance(getIntent().getStringExtra("IVIEW_CLASS_PATH"),
                new Class<?>[]{Activity.class, Bundle.class}, new Object[]{this, getIntent().getExtras()});
        // A null or non-IView result ends the activity at once and leaves view null, which is why
        // every later callback checks it.
        if (!(made instanceof IView)) {
            finish();
            return;
        }
        view = (IView) made;
        // The IView is passed as the content view, so it must be a View.
        setContentView(view);
        view.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (view != null) view.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (view != null) view.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (view != null) view.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (view != null) view.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (view != null) view.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check matters after an early finish too, since onDestroy still runs then.
        if (view != null) view.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called when a view exists, so the default back handling happens only
        // without a view.
        if (view != null) view.onBackPressed();
        else super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (view != null) view.onActivityResult(this, requestCode, resultCode, data);
    }
}
