/*
 * Checked failure of an HttpUtils request: it carries a message for a bad status or an empty
 * reply, or wraps the cause of an I/O or parse error.
 */
package com.elvano.android.framework.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
