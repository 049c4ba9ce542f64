// Stand-in for the Facebook SDK's ShareDialog (a Facebook service): content without a link or an
// image fails as the SDK's check does; other content goes to the system share sheet (the post
// itself can't be made here) and the share succeeds without a post id. The result is posted to
// the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        Uri link = content instanceof ShareLinkContent ? ((ShareLinkContent) content).getContentUrl() : null;
        Uri image = content instanceof SharePhotoContent && !((SharePhotoContent) content).getPhotos().isEmpty()
                ? ((SharePhotoContent) content).getPhotos().get(0).getImageUrl() : null;
        Handler main = new Handler(Looper.getMainLooper());
        if (link == null && image == null) {
            main.post(() -> callback.onError(new FacebookException("The content has no link and no image")));
            return;
        }
        if (link != null) {
            send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.toString());
        } else {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
        }
        activity.startActivity(Intent.createChooser(send, getClass().getSimpleName()));
        main.post(() -> callback.onSuccess(new Sharer.Result(null)));
    }
}
