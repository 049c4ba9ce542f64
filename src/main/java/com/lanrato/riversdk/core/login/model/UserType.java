package com.lanrato.riversdk.core.login.model;

/** How the user logged in; stored by its name. */
public enum UserType {
    NULL_TYPE, NORMAL_TYPE, ANYNOMOUS_TYPE, FACEBOOK_TYPE, HUAWEI_TYPE;

    /** The type stored under that name, or NULL_TYPE. */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
