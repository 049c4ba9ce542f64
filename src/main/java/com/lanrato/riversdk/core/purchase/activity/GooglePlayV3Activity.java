package com.lanrato.riversdk.core.purchase.activity;

import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;

/** Hosts the store purchase screen named by its IVIEW_CLASS_PATH extra, as SDKLoginActivity hosts the login screen. */
public class GooglePlayV3Activity extends SDKLoginActivity {
}
