/*
 * Integer result codes passed to GSController callbacks. Success is 1, an empty role list is 0,
 * and each failure is a negative offset from -600.
 */
package com.elvano.gserver;

public class GSResultCode {
    
    /**
     * For example, NETWORK_ERROR is -601, REQ_SIGN_TIMEOUT is -614 and UNINITIALIZED is -615.
     */
    private static final int BASE = -600;
    
    public static final int UNINITIALIZED = BASE - 15;
    
    public static final int PARAMS_FAILURE = BASE - 4;
    
    public static final int REQ_INTERNAL_FAILURE = BASE - 11;
    
    public static final int REQ_PARAMS_FAILURE = BASE - 10;
    
    public static final int REQ_SIGN_FAILURE = BASE - 13;
    
    public static final int REQ_SIGN_TIMEOUT = BASE - 14;
    
    public static final int ROLES_EMPTY = 0;
    
    /**
     * 返回数据成功
     */
    public static final int SUCCESS = 1;
    
    /**
     * 未知错误
     */
    public static final int UNKNOWN_FAILURE = BASE - 2;
    
    /**
     * 网络请求错误
     */
    public static final int NETWORK_ERROR = BASE - 1;
}
