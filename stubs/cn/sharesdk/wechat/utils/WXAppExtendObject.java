// Stand-in for ShareSDK's WeChat app-extend media object: the app's extra text.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
