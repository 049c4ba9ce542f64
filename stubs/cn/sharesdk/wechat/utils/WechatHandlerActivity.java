// Stand-in for ShareSDK's WeChat handler activity (WeChat itself can't run here): reads the
// message from the intent's extras "wx_command" ("get" or "show") and "wx_ext_info", hands it to
// the overridden method and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = new WXMediaMessage();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = getIntent().getStringExtra("wx_ext_info");
        msg.mediaObject = ext;
        if ("get".equals(getIntent().getStringExtra("wx_command"))) onGetMessageFromWXReq(msg);
        else if ("show".equals(getIntent().getStringExtra("wx_command"))) onShowMessageFromWXReq(msg);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
