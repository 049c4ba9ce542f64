/*
 * Mutable holder for one share: a link URL and an image Uri. FacebookShareProvider uses the image
 * when one is set and ignores the link in that case.
 */
package com.lanrato.riversdk.sharecontent;

import android.net.Uri;

/** What is shared: a link, or an image. */
public class ShareContent {
    private String url;
    private Uri imageUri;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
