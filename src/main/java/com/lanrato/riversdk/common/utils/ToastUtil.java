/*
 * Shows short toasts, either from literal text or from a string resource named at runtime and
 * resolved by ResourceUtils.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toastByResName(Context context, String resName) {
        toastByData(context, ResourceUtils.getString(context, resName));
    }

    public static void toastByData(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
