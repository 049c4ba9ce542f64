/*
 * Read-only holder for one menu entry's server fields, all kept as strings exactly as received.
 */
package com.lanrato.riversdk.core.floatview.model;

/** One entry of the float view's ring menu, as the server sends it (Gson names = field names). */
public class MenuFunctionInfo {
    private String FUNCTION_NAME;
    private String FUNCTION_TYPE;
    private String FUNCTION_OPEN;
    private String FORWARD_LINK;
    private String FUNCTION_ICON;
    private String FUNCTION_CONFIG_ID;
    private String HAS_RED_POINT;

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    /**
     * The only setter, so the red-point flag is the one field code can change after Gson fills the
     * object; every other field stays as the server sent it.
     */
    public void setHAS_RED_POINT(String hasRedPoint) {
        HAS_RED_POINT = hasRedPoint;
    }
}
