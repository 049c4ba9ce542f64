// Stand-in for the Facebook SDK's MessageDialog (sends through Messenger): works as the
// ShareDialog stand-in does.
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends ShareDialog {
    public MessageDialog(Activity activity) {
        super(activity);
    }
}
