package com.lanrato.riversdk.sharesupport;

/** The screen a social share runs in; the Facebook dialogs run in the caller's activity. */
public class ShareViewProvider {
}
