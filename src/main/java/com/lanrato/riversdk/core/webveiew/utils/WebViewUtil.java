package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.util.Map;

/** Web page helpers: query strings from parameter maps, and the system browser. */
public class WebViewUtil {
    private static final String TAG = "WebViewUtil";

    public enum WebType {
        FAQ, RECHARGE, UPDATE, ACCOUNT, AUTOCHAT, FIND_PWD, CHATVIP, ANNOUNCEMENT, FLOATVIEW_MENU,
        NOTIFICATION_FUNCTION, CUSTOM
    }

    /** Opens the url in the system browser (ACTION_VIEW); an empty url or no browser does nothing. */
    public static void openBrowser(Activity activity, String url) {
        LogHelper.d(TAG, "openBrowser url=" + url);
        if (activity == null || StringUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openBrowser no browser: " + e);
        }
    }

    /** The map's entries put into the bundle, which is returned. */
    public static Bundle parseMap2Bundle(RequestEntity map, Bundle bundle) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        return bundle;
    }

    /** url with the bundle's entries appended as an encoded query ("" when url is empty). */
    public static String parseBundle2URL(String url, Bundle params) {
        return parseMap2URL(url, RequestEntity.obtain(params));
    }

    /** The bundle's "url" with its other entries as the query. */
    public static String parseBundle2URL(Bundle params) {
        return parseMap2URLString(RequestEntity.obtain(params));
    }

    /** The map's "url" with its other entries as the query. */
    public static String parseMap2URLString(RequestEntity map) {
        RequestEntity query = RequestEntity.obtain(map);
        return parseMap2URL(query.remove("url"), query);
    }

    private static String parseMap2URL(String url, Map<String, String> params) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    public static String getPhoneVersion() {
        return Build.VERSION.RELEASE;
    }
}
