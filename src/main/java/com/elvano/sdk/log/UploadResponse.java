package com.elvano.sdk.log;

/**
 * The collector's reply: {"code":0,"msg":"..."}, code 0 when the event was taken.
 */
public class UploadResponse {

    private int code = -1;

    public boolean isSuccess() {
        return code == 0;
    }
}
