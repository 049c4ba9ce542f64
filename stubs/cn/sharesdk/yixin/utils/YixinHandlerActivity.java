// Stand-in for ShareSDK's Yixin handler activity (Yixin itself can't run here): hands the message
// of the intent's extra "yx_text" to the overridden method and closes.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("yx_text")) {
            YXMessage msg = new YXMessage();
            msg.text = getIntent().getStringExtra("yx_text");
            onReceiveMessageFromYX(msg);
        }
        finish();
    }

    public void onReceiveMessageFromYX(YXMessage msg) {
    }
}
