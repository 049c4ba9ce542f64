/*
 * Builds a new custom toast each time show is called. It inflates the named layout, writes the
 * account into the named text view and shows it long at top centre.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/** A toast at the top of the screen welcoming the account, in a layout given by name. */
public class WelcomeToast {
    private final Activity activity;
    private final String layoutName;
    private final String textViewIdName;

    public WelcomeToast(Activity activity, String layoutName, String textViewIdName) {
        this.activity = activity;
        this.layoutName = layoutName;
        this.textViewIdName = textViewIdName;
    }

    public void show(String account) {
        // Inflated without a parent, so the layout root's own size attributes are not applied.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layoutName), null);
        ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, textViewIdName))).setText(account);
        // The toast is bound to the application context rather than the activity used for
        // inflation.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
