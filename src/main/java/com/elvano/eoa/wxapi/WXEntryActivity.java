/*
 * Receives messages routed from the WeChat client through ShareSDK's handler activity. A request
 * coming from WeChat relaunches this app. A show-message request carrying app-extend data shows
 * its extInfo as a short toast.
 */
package com.elvano.eoa.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {


    /**
     * 微信客户端回调 程序从微信启动
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Uses the package's own launch intent, so the app opens at its launcher entry point.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }
    
    
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
    
}
