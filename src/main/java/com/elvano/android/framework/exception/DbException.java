/*
 * Checked exception that DbUtils throws around any failure of a database call, keeping the cause.
 */
package com.elvano.android.framework.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
