package com.lanrato.riversdk.core.callback;

/** What the game hands in to hear back from the SDK; kept by SDKCallbackInstance. */
public interface BaseCallback {
}
