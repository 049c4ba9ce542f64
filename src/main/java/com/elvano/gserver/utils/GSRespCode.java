package com.elvano.gserver.utils;

/**
 * 接口响应码
 */
public class GSRespCode {

    /** 0 获取成功 */
    public static final int SUCCESS = 0;

    /**
     * 200 參数为空，或格式错误
     */
    public static final int PARAMS_FAILURE = 200;

    /**
     * 300 服务器内部错误
     */
    public static final int INTERNAL_FAILURE = 300;

    /**
     * 401 参数为空，或记录不存在
     */
    public static final int DATA_EMPTY = 401;

    /**
     * 900 签名验证失败
     */
    public static final int SIGN_FAILURE = 900;

    /**
     * 901 签名参数已失效
     */
    public static final int SIGN_TIMEOUT = 901;

}
