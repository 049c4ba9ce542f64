// Stand-in for ShareSDK's Yixin message: its text.
package cn.sharesdk.yixin.utils;

public class YXMessage {
    public String text;
}
