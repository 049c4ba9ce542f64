/*
 * A callback told when an SDK view is shown and when it is later dismissed.
 */
package com.lanrato.riversdk.core.callback;

public abstract class ShowViewCallback implements BaseCallback {
    public abstract void onViewShow();

    public abstract void onViewDismiss();
}
