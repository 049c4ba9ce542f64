package com.lanrato.riversdk.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

/** A flavour's float view: shown per activity for the role that entered the server. */
public abstract class BaseFloatViewManager {
    protected RoleData mRoleData;

    public RoleData getRoleData() {
        return mRoleData;
    }

    public abstract void init(Context context);

    public abstract void show(Activity activity);

    public abstract void hide(Activity activity);

    public abstract void destroy();
}
