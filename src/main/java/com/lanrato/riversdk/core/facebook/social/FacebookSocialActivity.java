/*
 * Opens a WebView on the social center page and passes it query parameters. These are every
 * PARAMS_BUNDLE extra plus the login account, a timestamp and a signature. The parameters are
 * gathered in a sorted map, signed, then appended to the URL in that key order.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.encrypt.ParamSigner;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.Map;
import java.util.TreeMap;

/**
 * The Facebook social center: the page of the Facebook apps server (REQUEST_BUNDLE
 * FBSOCIAL_APP_HOST) for the role in PARAMS_BUNDLE, signed with REQUEST_BUNDLE SECRETKEY.
 */
public class FacebookSocialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getBundleExtra("PARAMS_BUNDLE");
        Bundle request = getIntent().getBundleExtra("REQUEST_BUNDLE");
        // TreeMap keeps the keys sorted, so the signer and the URL see the same key order.
        // loginAccount and timeStamp overwrite any PARAMS_BUNDLE entries of the same name.
        Map<String, String> query = new TreeMap<>();
        for (String key : params.keySet()) {
            query.put(key, String.valueOf(params.get(key)));
        }
        query.put("loginAccount", UserInformation.getInstance().getLoginAccount2());
        query.put("timeStamp", ActivityUtils.getTimeStamp());
        // The signature is computed before "sign" itself is put, so it covers every other
        // parameter; "sign" then lands in the URL at its sorted place.
        query.put("sign", ParamSigner.sign(query, request.getString("SECRETKEY")));
        Uri.Builder url = Uri.parse("https://" + request.getString("FBSOCIAL_APP_HOST") + "/social/center").buildUpon();
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.appendQueryParameter(e.getKey(), e.getValue());
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url.build().toString());
    }
}
