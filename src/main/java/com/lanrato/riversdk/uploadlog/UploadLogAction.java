/*
 * Uploads the SDK log as a trigger action. parseParams keeps this action's own config object from
 * the data. isActivated reports whether such a config exists. process passes that config through
 * LogRequestUtils to LogUploader when the trigger fires. Until parseParams receives non-null data,
 * logInfo stays null and the action reports itself inactive.
 */
package com.lanrato.riversdk.uploadlog;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.log.LogRequestUtils;
import com.lanrato.riversdk.log.LogUploader;
import com.lanrato.riversdk.tca.TcaAction;

import org.json.JSONObject;

/** Sends the SDK log, as the init reply's config asks, when its trigger fires. */
public class UploadLogAction extends TcaAction {
    private JSONObject logInfo;

    public UploadLogAction(String actionName) {
        super(actionName);
    }

    @Override
    public void process(Context context, Trigger trigger) {
        LogUploader.upload(context, LogRequestUtils.getUploadParams(logInfo));
    }

    @Override
    public void parseParams(int mode, JSONObject data, Object t) {
        // A null data leaves any earlier logInfo in place rather than clearing it.
        if (data != null) {
            logInfo = parseJSON(getActionName(), data);
        }
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public int getStage() {
        return 1;
    }

    @Override
    public boolean isActivated() {
        return logInfo != null;
    }

    @Override
    public String getTag() {
        return "UploadLogAction";
    }

    @Override
    public Bundle getRequestParams() {
        return LogRequestUtils.getInitUploadParams("");
    }
}
