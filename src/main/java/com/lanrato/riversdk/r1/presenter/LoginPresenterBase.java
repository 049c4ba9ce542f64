/*
 * Contract between a login screen and its presenter. User actions (account login, registration,
 * closing, the service terms, privacy and password recovery) are handed to the presenter. The
 * screen also forwards its activity results and each of its lifecycle callbacks, from onCreate to
 * onDestroy, to the presenter.
 */
package com.lanrato.riversdk.r1.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;

/** What a login screen asks of its presenter. */
public interface LoginPresenterBase {
    void login(Activity activity, UserType type, String username, String pwd, RequestCallback<?> callback);

    void doRegisterAction(Activity activity, String username, String pwd, RequestCallback<?> callback);

    void close(Activity activity);

    void showService(Activity activity);

    void showPrivacy(Activity activity);

    void showFindPwdDialog(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);
}
