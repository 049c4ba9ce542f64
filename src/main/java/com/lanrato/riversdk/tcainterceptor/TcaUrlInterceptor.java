/*
 * Lets a trigger run only when the server at the given url answers result 1 for it. The request
 * carries the game's identifiers, the current user, the trigger's id and event name, and a
 * timestamp. Any other result, or a failed request, answers the callback with false.
 */
package com.lanrato.riversdk.tcainterceptor;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/** Asks the server (result 1 = yes) whether the trigger may run now; no answer means no. */
public class TcaUrlInterceptor implements TcaInterceptor {
    /**
     * Full address of the check, fixed for each instance.
     */
    private final String url;

    public TcaUrlInterceptor(String url) {
        this.url = url;
    }

    @Override
    public void intercept(Context context, Trigger trigger, final Callback callback) {
        RequestEntity entity = RequestEntity.obtain();
        entity.put("gameId", SdkInformation.getInstance().getDataMap().getStringData("PRODUCTID"));
        entity.put("gameCode", SdkInformation.getInstance().getDataMap().getStringData("GAMECODE"));
        entity.put("uid", UserInformation.getInstance().getUserId2());
        entity.put("loginAccount", UserInformation.getInstance().getLoginAccount2());
        entity.put("tcaActionId", trigger.getTcaActionId());
        entity.put("eventName", trigger.getEventName());
        entity.put("timeStamp", ActivityUtils.getTimeStamp());
        HttpRequestManager.getInstance().request(context, url, entity, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Example: {"result":1} lets the trigger run; {"result":0}, or a reply with no
                // result that optInt reads as 0, refuses it.
                callback.onResult(result.optInt("result") == 1);
            }

            @Override
            public void callbackError(String msg) {
                // A failed request counts as a refusal, so TcaCoreManager reports the trigger as
                // interrupted.
                callback.onResult(false);
            }
        });
    }
}
