/*
 * Alert dialog built from a Builder's public fields; its single button and any cancel route report
 * to the same ConfirmCallback.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrato.riversdk.core.callback.ConfirmCallback;

/** Asks the player to allow notifications: the button confirms, back or a touch outside cancels. */
public class NoticePermissionDialog extends AlertDialog {

    public NoticePermissionDialog(Activity activity, final Builder builder) {
        super(activity);
        setTitle(builder.title);
        setMessage(builder.content);
        setButton(BUTTON_POSITIVE, builder.btnText, (dialog, which) -> builder.confirmCallback.onConfirm());
        // A button click dismisses without cancelling, so onConfirm and onCancel do not both fire
        // from one click. confirmCallback must be set before either can happen.
        setOnCancelListener(dialog -> builder.confirmCallback.onCancel());
    }

    public static class Builder {
        public String title;
        public String content;
        public String btnText;
        public ConfirmCallback confirmCallback;
    }
}
