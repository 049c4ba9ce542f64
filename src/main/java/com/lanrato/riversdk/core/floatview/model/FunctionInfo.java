package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/** The float view's configuration as the server sends it (Gson names = field names); kept by GM99LoginDao. */
public class FunctionInfo {
    private String sdk_state;
    private String sdk_url;
    private String sdk_icon;
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }
}
