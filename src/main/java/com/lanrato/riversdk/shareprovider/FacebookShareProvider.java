/*
 * Builds a share dialog, wires its result to the listener, and shows it with photo content or link
 * content. The dialog comes from createDialog, so a subclass can swap in another dialog type and
 * reuse the callback wiring and the content choice.
 */
package com.lanrato.riversdk.shareprovider;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.sharecontent.ShareContent;
import com.lanrato.riversdk.sharelistener.ShareListener;

/** Shares a link or an image through Facebook's share dialog; the result holds "postId". */
public class FacebookShareProvider {
    /**
     * One callback manager per provider, shared by every dialog that provider shows.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public void share(Activity activity, ShareContent content, final ShareListener<Bundle> listener) {
        ShareDialog dialog = createDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", result.getPostId());
                listener.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // The Facebook exception carries no code, so 0 is passed, with no extras.
                listener.onError(0, error.getMessage(), null);
            }
        });
        // An image takes precedence; the URL is used only when no image Uri is set.
        if (content.getImageUri() != null) {
            dialog.show(new SharePhotoContent.Builder()
                    .addPhoto(new SharePhoto.Builder().setImageUrl(content.getImageUri()).build()).build());
        } else {
            // A null URL is passed on as a null content URL instead of being parsed.
            Uri url = content.getUrl() == null ? null : Uri.parse(content.getUrl());
            dialog.show(new ShareLinkContent.Builder().setContentUrl(url).build());
        }
    }

    protected ShareDialog createDialog(Activity activity) {
        return new ShareDialog(activity);
    }
}
