/*
 * The presenter handles the float view's requests. Menu item and logo clicks return a boolean, the
 * function list arrives through a RequestCallback, and clicks are reported with their ext, name
 * and type.
 */
package com.lanrato.riversdk.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/** What the float view asks of its presenter. */
public interface FloatPresenterContract {
    boolean onItemClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo);

    void getFunsList(Context context, RequestCallback<FunctionInfo> callback);

    void statisticClick(Activity activity, String ext, String functionName, String functionType);

    boolean onLogoClick(Activity activity, FunctionInfo functionInfo);

    boolean getLogoRedPointState(FunctionInfo functionInfo);
}
