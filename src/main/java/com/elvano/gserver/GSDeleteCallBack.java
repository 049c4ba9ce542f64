/*
 * Callback given one outcome, with a success flag, a code and a message.
 */
package com.elvano.gserver;

public interface GSDeleteCallBack {
    void onComplete(boolean success, int code, String msg);
}
