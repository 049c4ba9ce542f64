/*
 * A callback with one method for confirming and one for cancelling.
 */
package com.lanrato.riversdk.core.callback;

public abstract class ConfirmCallback {
    public abstract void onConfirm();

    public abstract void onCancel();
}
