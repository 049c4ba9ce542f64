/*
 * Entry activity for ShareSDK's Yixin handler; messages it receives are ignored.
 */
package com.elvano.eoa.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

/**
 * Yx entry activity class
 */
public class YXEntryActivity extends YixinHandlerActivity {
    @Override
    public void onReceiveMessageFromYX(YXMessage msg) {

    }
}
