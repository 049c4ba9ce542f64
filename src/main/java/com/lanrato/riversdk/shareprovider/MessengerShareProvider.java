/*
 * Keeps the Facebook share flow but returns a MessageDialog from createDialog. The same content
 * and callbacks then go through the message dialog.
 */
package com.lanrato.riversdk.shareprovider;

import android.app.Activity;

import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

/** Shares through Messenger's message dialog. */
public class MessengerShareProvider extends FacebookShareProvider {
    @Override
    protected ShareDialog createDialog(Activity activity) {
        return new MessageDialog(activity);
    }
}
