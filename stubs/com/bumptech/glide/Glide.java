// Stand-in for the Glide image loader (its dependencies aren't served here): shows the
// placeholder, loads the image from its URL off the main thread, then shows it, or the error
// image when the load fails (the fallback one when there is no URL).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.URL;

public class Glide {
    private String url;
    private RequestOptions options = new RequestOptions();

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        if (options.scaleType != null) {
            view.setScaleType(options.scaleType);
        }
        if (url == null || url.isEmpty()) {
            view.setImageResource(options.fallback);
            return;
        }
        view.setImageResource(options.placeholder);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            final Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded != null) {
                    view.setImageBitmap(loaded);
                } else {
                    view.setImageResource(options.error);
                }
            });
        }).start();
    }
}
