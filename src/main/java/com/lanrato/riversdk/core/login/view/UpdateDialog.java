/*
 * Alert dialog with a message and two buttons, configured through a Builder whose settings the
 * private constructor reads once.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrato.riversdk.core.callback.ConfirmCallback;

/** Asks the user to upgrade (bind) the account: confirm or cancel. */
public class UpdateDialog extends AlertDialog {

    private UpdateDialog(Activity activity, Builder b) {
        super(activity);
        setMessage(b.content);
        // Back presses and outside touches do nothing, so the dialog ends through a button, and
        // each button calls one ConfirmCallback method.
        setCancelable(false);
        setButton(BUTTON_NEGATIVE, b.cancelText, (d, which) -> b.listener.onCancel());
        // The listener must be set before a button is pressed. The text setters may come in any
        // order before build.
        setButton(BUTTON_POSITIVE, b.confirmText, (d, which) -> b.listener.onConfirm());
    }

    public static class Builder {
        private String cancelText;
        private String confirmText;
        private String content;
        private ConfirmCallback listener;

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setComfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnBtnClickListener(ConfirmCallback listener) {
            this.listener = listener;
            return this;
        }

        public UpdateDialog build(Activity activity) {
            return new UpdateDialog(activity, this);
        }
    }
}
