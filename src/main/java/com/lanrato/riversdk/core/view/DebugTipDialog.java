package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;

/** Tells the player that the SDK runs in debug mode. */
public class DebugTipDialog extends AlertDialog {

    public DebugTipDialog(Activity activity) {
        super(activity);
        setMessage("RiverSDK: debug mode");
        setButton(BUTTON_POSITIVE, "OK", (dialog, which) -> dismiss());
    }
}
